package com.valnolio.inthegametv.domain.useCase.activity

import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

/** Finds the loaded activity with the given id and type; null when there is none. */
class FindActivity(
    private val activities: () -> List<IActivity>
) : UseCase<FindActivity.Param, IActivity?>(Dispatchers.IO) {

    override suspend fun execute(parameters: Param): IActivity? =
        activities().firstOrNull { it.id == parameters.id && it.type == parameters.type }

    data class Param(val id: String, val type: ActivityType?)
}
