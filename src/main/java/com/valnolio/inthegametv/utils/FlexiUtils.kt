package com.valnolio.inthegametv.utils

import android.view.View
import com.valnolio.inthegametv.flexi.FlexiOverlay

object FlexiUtils {
    /** The overlay that [view] sits in; throws IllegalStateException outside one. */
    fun requireOverlay(view: View): FlexiOverlay {
        var parent = view.parent
        while (parent != null) {
            if (parent is FlexiOverlay) return parent
            parent = parent.parent
        }
        throw IllegalStateException("${view.javaClass.simpleName} is not inside an overlay")
    }
}
