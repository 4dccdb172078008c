package com.valnolio.inthegametv.flexi

import androidx.lifecycle.LifecycleOwner
import com.valnolio.inthegametv.flexi.domain.model.FlexiButtonAction

/** The overlay view that hosts Flexi components and runs their button actions. */
interface FlexiOverlay : LifecycleOwner {
    fun handleButtonAction(flexiId: String, action: FlexiButtonAction, delayMs: Long, fromTimeline: Boolean)
}
