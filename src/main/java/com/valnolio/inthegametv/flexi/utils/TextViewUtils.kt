/*
 * Fits a TextView's max lines to its height on every global layout pass. Callers keep the returned
 * listener so they can remove it later.
 */
package com.valnolio.inthegametv.flexi.utils

import android.view.ViewTreeObserver
import android.widget.TextView

object TextViewUtils {
    /** Keeps the text view's max lines at what its laid-out height holds (at least one). */
    fun registerAutoMaxLinesListener(textView: TextView): ViewTreeObserver.OnGlobalLayoutListener {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val available = textView.height - textView.paddingTop - textView.paddingBottom
            // Skipped until the view has a usable height and line height, such as before its first
            // layout.
            if (available > 0 && textView.lineHeight > 0) {
                // Example: 100 px usable with 24 px lines gives 4; integer division drops the
                // partial line.
                val lines = maxOf(1, available / textView.lineHeight)
                // Written only on change, since setting maxLines asks for a new layout that would
                // fire this listener again.
                if (textView.maxLines != lines) textView.maxLines = lines
            }
        }
        textView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        return listener
    }

    fun unregisterAutoMaxLinesListener(textView: TextView, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        textView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}
