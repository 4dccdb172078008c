/*
 * Reports a scroll position each time the Boolean flow emits, ignoring the emitted value itself;
 * nothing is reported when the callback is null.
 */
package com.galneria.content

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.flow.FlowCollector

internal class ScrollPositionCollector<T>(
    private val onScrollPositionChanged: ((Int, Int, Int) -> Unit)?,
    private val lazyListState: LazyListState,
    private val pagerState: PagerState,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Arguments are passed as list item index, scroll offset within that item, then pager
        // page.
        onScrollPositionChanged?.invoke(
            lazyListState.firstVisibleItemIndex,
            lazyListState.firstVisibleItemScrollOffset,
            pagerState.currentPage
        )
    }
}
