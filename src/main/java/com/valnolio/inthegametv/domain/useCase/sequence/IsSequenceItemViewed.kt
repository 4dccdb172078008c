package com.valnolio.inthegametv.domain.useCase.sequence

import com.valnolio.inthegametv.domain.model.SequenceItem
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

/** Whether this item, at this index of this sequence in this mode, was already viewed. */
class IsSequenceItemViewed(
    private val viewedItems: () -> Collection<Param>
) : UseCase<IsSequenceItemViewed.Param, Boolean>(Dispatchers.IO) {

    override suspend fun execute(parameters: Param): Boolean = parameters in viewedItems()

    data class Param(val sequenceId: String, val mode: String, val index: Int, val item: SequenceItem)
}
