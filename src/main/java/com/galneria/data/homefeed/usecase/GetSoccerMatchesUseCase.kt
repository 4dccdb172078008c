/*
 * Gathers the promos from every given module into one list and returns only those whose content
 * type is soccer match, in input order.
 */
package com.galneria.data.homefeed.usecase

import com.galneria.data.homefeed.model.ContentType
import com.galneria.data.homefeed.model.ModuleModel
import com.galneria.data.homefeed.model.PromoModel

/**
 * Use case for getting soccer match content
 */
class GetSoccerMatchesUseCase {
    operator fun invoke(modules: List<ModuleModel>): List<PromoModel> {
        return modules
            .flatMap { it.promos }
            .filter { it.contentType == ContentType.SOCCER_MATCH }
    }
}
