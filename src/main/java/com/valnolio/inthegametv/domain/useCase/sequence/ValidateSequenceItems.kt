/*
 * Filters a sequence's items to those that can be played, then picks from them according to the
 * playback mode. Each item must resolve to an activity by its id and module type, and in
 * single-item mode it must not already be viewed. Surviving items keep their original order until
 * the mode's selection.
 */
package com.valnolio.inthegametv.domain.useCase.sequence

import com.valnolio.inthegametv.SequenceManager
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.model.Sequence
import com.valnolio.inthegametv.domain.model.SequenceItem
import com.valnolio.inthegametv.domain.useCase.activity.FindActivity
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers

class ValidateSequenceItems(
    private val findActivity: FindActivity,
    private val isSequenceItemViewed: IsSequenceItemViewed
) : UseCase<ValidateSequenceItems.Param, List<SequenceItem>>(Dispatchers.IO) {
    override suspend fun execute(parameters: Param): List<SequenceItem> {
        val sequence = parameters.sequence
        val mode = parameters.mode
        // Each pair holds a null activity; only the item half is read when the result is built.
        val result = ArrayList<Pair<SequenceItem, IActivity?>>()
        sequence.items.forEachIndexed { index, item ->

            val activity = findActivity(
                FindActivity.Param(
                    item.id,
                    ActivityType.asActivityType(item.module)
                )
            )
            // Viewed state matters only in single-item mode, and it is looked up by sequence id,
            // the sequence's own mode name and the item's index.
            val isNotViewedIfViewOnly = when {
                mode.isSingleItemMode() -> !isSequenceItemViewed(IsSequenceItemViewed.Param(sequence.id, sequence.mode.name, index, item))
                else -> true
            }
            val isValid = isNotViewedIfViewOnly && activity != null
            Logger.d(
                javaClass.simpleName,
                "validate index=$index item=$item, isNotViewedIfViewOnly=$isNotViewedIfViewOnly, isValid=$isValid"
            )
            if (isValid) {
                result.add(item to null)
            } else Unit
        }

        // An empty result stays empty in every mode. Example: for items A, B, C where B has no
        // activity, ALL gives [A, C], ONE or ROTATION gives [A], and ONE_RANDOM gives [A] or [C].
        return when (mode) {
            SequenceManager.Mode.ALL -> result.map { it.first }
            SequenceManager.Mode.ALL_RANDOM -> result.map { it.first }.shuffled()
            SequenceManager.Mode.ONE, SequenceManager.Mode.ROTATION -> result.map { it.first }
                .take(1)

            SequenceManager.Mode.ONE_RANDOM -> result.map { it.first }.shuffled().take(1)
        }
    }

    data class Param(val sequence: Sequence, val mode: SequenceManager.Mode)
}
