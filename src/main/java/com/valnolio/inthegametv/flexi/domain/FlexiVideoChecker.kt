package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.flexi.domain.model.FlexiModel

interface FlexiVideoChecker {
    /** The model when all of its videos are reachable, else null. */
    suspend fun validateVideo(flexi: FlexiModel?): FlexiModel?
}
