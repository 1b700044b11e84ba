/*
 * Both callbacks pass the row view, its Phrase and its adapter position; view and phrase may be
 * null.
 */
package com.eltefen.codebhak.interfaces

import android.view.View
import com.eltefen.codebhak.models.Phrase

/**
 * Taps and long presses on the rows of the Favourites and History lists.
 */
interface ItemClickListener {
    fun onClick(view: View?, phrase: Phrase?, position: Int)

    fun onLongClick(view: View?, phrase: Phrase?, position: Int)
}
