/*
 * Stores the chosen drop-down index in shared state before the suspending pager jump, so readers
 * see the new selection even while the page change is still running.
 */
package com.galneria.content

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState

import kotlinx.coroutines.CoroutineScope

internal class ScrollToTabLambda(
    private val dropDownMenuSelected: MutableIntState,
    private val dropDownSelected: Int,
    private val pagerState: PagerState,
    private val index: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        dropDownMenuSelected.intValue = dropDownSelected
        pagerState.scrollToPage(index)
    }
}
