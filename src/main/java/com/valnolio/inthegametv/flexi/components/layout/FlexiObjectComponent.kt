package com.valnolio.inthegametv.flexi.components.layout

import android.content.Context
import android.widget.LinearLayout

/** The view of one Flexi object, stacking its rows. */
class FlexiObjectComponent(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }
}
