/*
 * Hosts a WebView inside Compose. The factory builds and configures the view once and loads the
 * first URL. The update block reloads only when the url argument differs from the page the view
 * currently shows. A WebViewClient forwards each finished page to the caller's latest callback.
 */
package com.cyvirix.questions.ui

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Muestra el formulario de preguntas en un WebView y avisa con [onUrlLoaded] cada URL que termina
 * de cargar, incluidas las navegaciones internas del formulario.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun QuestionsWebViewComposable(
    url: String,
    modifier: Modifier = Modifier,
    onUrlLoaded: (String?) -> Unit
) {
    // Keeps the newest onUrlLoaded, so the client created once in the factory calls the current
    // lambda after a recomposition rather than the one it captured at creation.
    val currentOnUrlLoaded by rememberUpdatedState(onUrlLoaded)
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, loadedUrl: String?) {
                        currentOnUrlLoaded(loadedUrl)
                    }
                }
                loadUrl(url)
            }
        },
        update = { webView -> if (webView.url != url) webView.loadUrl(url) },
        modifier = modifier
    )
}
