/*
 * Moves a prepared ad view from the shared list into this row.
 */
package com.eltefen.codebhak.viewholders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The native ad row. It shows the loaded ad view at the given index of the adapter's list; with
 * no ad loaded (the list is empty) the slot stays empty.
 */
class AdHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {

    fun load(advertisements: ArrayList<Any>, index: Int) {
        val container = itemView as ViewGroup
        // Clears a recycled row, so an ad from its last binding is not left behind.
        container.removeAllViews()
        val ad = advertisements.getOrNull(index) as? View ?: return
        (ad.parent as? ViewGroup)?.removeView(ad)
        container.addView(ad)
    }
}
