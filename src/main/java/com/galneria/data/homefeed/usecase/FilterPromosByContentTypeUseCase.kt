/*
 * Gathers all the modules' promos into one list and keeps those whose content type matches the
 * requested one.
 */
package com.galneria.data.homefeed.usecase

import com.galneria.data.homefeed.model.ContentType
import com.galneria.data.homefeed.model.ModuleModel
import com.galneria.data.homefeed.model.PromoModel

/**
 * Use case for filtering promos by ContentType
 */
class FilterPromosByContentTypeUseCase {
    operator fun invoke(modules: List<ModuleModel>, contentType: ContentType): List<PromoModel> {
        // Flattening first keeps module order, and within each module keeps promo order.
        return modules
            .flatMap { it.promos }
            .filter { it.contentType == contentType }
    }
}
