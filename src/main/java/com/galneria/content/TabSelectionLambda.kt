/*
 * Reports the current tab title and the selected sub-section title, but only when the pager is on
 * this tab's page.
 */
package com.galneria.content

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState

import com.galneria.data.local.Screens

import kotlinx.coroutines.CoroutineScope

internal class TabSelectionLambda(
    private val pagerState: PagerState,
    private val pageIndex: Int,
    private val screen: Screens?,
    private val dropDownMenuSelected: MutableIntState,
    private val onTabSelected: ((String, String?) -> Unit)?,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Guards against calls meant for other pages reporting a tab that is not showing.
        if (pagerState.currentPage != pageIndex) return

        // An out-of-range drop-down index, null screen or blank title all give null.
        val selectedSubSectionTitle = screen
            ?.subSection
            ?.getOrNull(dropDownMenuSelected.intValue)
            ?.title
            ?.takeIf { it.isNotBlank() }

        onTabSelected?.invoke(
            screen?.title.orEmpty(),
            selectedSubSectionTitle
        )
    }
}
