package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.model.FlexiModel

class FlexiMainComponent {

    /** The Flexi shown and its interaction options: duration in seconds and exit animation time. */
    data class FlexiPresentation(
        val flexi: FlexiModel?,
        val interactionOptions: InteractionOptions? = null
    )

    data class InteractionOptions(
        val time: Int?,
        val animationOptions: AnimationOptions?
    )

    data class AnimationOptions(val animationOutTime: Long?)
}
