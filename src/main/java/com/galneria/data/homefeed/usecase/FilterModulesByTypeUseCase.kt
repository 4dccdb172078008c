/*
 * Returns the modules whose view type equals the requested one, in input order; when nothing
 * matches, the result is empty.
 */
package com.galneria.data.homefeed.usecase

import com.galneria.data.homefeed.model.ModuleModel
import com.galneria.data.homefeed.model.ViewType

/**
 * Use case for filtering modules by ViewType
 */
class FilterModulesByTypeUseCase {
    operator fun invoke(modules: List<ModuleModel>, viewType: ViewType): List<ModuleModel> {
        return modules.filter { it.viewType == viewType }
    }
}
