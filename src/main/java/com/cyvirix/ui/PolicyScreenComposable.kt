/*
 * Shows a policy web page through WebViewComposable, filling the available space and passing
 * contentPadding through unchanged.
 */
package com.cyvirix.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.galneria.utils.ui.WebViewComposable

@Composable
fun PolicyScreenComposable(bottomPadding: Dp, url: String, modifier: Modifier = Modifier, contentPadding: PaddingValues = PaddingValues()) {
    // The bottom padding comes after fillMaxSize, so the page fills the area minus bottomPadding.
    WebViewComposable(url, modifier.fillMaxSize().padding(bottom = bottomPadding), contentPadding)
}
