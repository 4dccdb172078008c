/*
 * Collects the promos of all given modules and keeps only those that are videos and are marked
 * highlighted; a video promo without the highlight flag is dropped.
 */
package com.galneria.data.homefeed.usecase

import com.galneria.data.homefeed.model.ContentType
import com.galneria.data.homefeed.model.ModuleModel
import com.galneria.data.homefeed.model.PromoModel

/**
 * Use case for getting featured videos
 */
class GetFeaturedVideosUseCase {
    operator fun invoke(modules: List<ModuleModel>): List<PromoModel> {
        return modules
            .flatMap { it.promos }
            .filter { it.contentType == ContentType.VIDEO && it.isHighlighted }
    }
}
