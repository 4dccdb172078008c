/*
 * Wraps an Android WebView for Compose. The view is created and configured once in the factory. It
 * is reloaded in update only when the requested url differs from the view's current one.
 * contentPadding is applied after the caller's modifier.
 */
package com.galneria.utils.ui

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Muestra una página web dentro de la app, con JavaScript habilitado y la navegación interna en el
 * mismo WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebViewComposable(
    url: String,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues()
) {
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                // DOM storage lets pages that rely on localStorage or sessionStorage work inside
                // the view.
                settings.domStorageEnabled = true
                webViewClient = WebViewClient()
                loadUrl(url)
            }
        },
        update = { webView -> if (webView.url != url) webView.loadUrl(url) },
        modifier = modifier.padding(contentPadding)
    )
}
