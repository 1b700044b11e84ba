/*
 * Wraps MutableLiveData so that each setValue arms a flag, and every observer added through
 * observe is wrapped in a check that clears it. Whichever wrapped observer runs first for a value
 * consumes it, and the others stay silent.
 */
package com.app.radio.sharing

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A MutableLiveData that delivers each value once: to one observer, and not again on
 * re-subscription.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }

    @MainThread
    override fun setValue(t: T?) {
        // The flag is set before super.setValue because LiveData dispatches to active observers
        // inside that call. Setting it afterwards would let them see false and drop the value.
        pending.set(true)
        super.setValue(t)
    }
}
