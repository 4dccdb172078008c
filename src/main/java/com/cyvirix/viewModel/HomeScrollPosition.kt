/*
 * Saves a list scroll position and selected page, each defaulting to zero.
 */
package com.cyvirix.viewModel

data class HomeScrollPosition(
    val firstVisibleItemIndex: Int = 0,
    val firstVisibleItemScrollOffset: Int = 0,
    val selectedPageIndex: Int = 0
)
