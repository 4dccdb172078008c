/*
 * Shows a web article inside a Compose layout and grows the view to the page's content height,
 * which an injected JavaScript observer reports. All state is remembered per url, so a new url
 * creates a fresh WebView and fresh measurement state, and the old WebView is torn down. When a
 * page finishes loading, a script tagged with the current observerVersion is injected. That script
 * sends heights through the bridge. The Kotlin callback drops values from stale versions, scales
 * the rest, counts stable samples and commits heights. Observation stops after three stable
 * samples or after a 10 second timeout. Main-frame link clicks open an external activity, and the
 * system back press walks the WebView's own history.
 */
package com.galneria.auth.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlin.math.abs
import kotlin.math.min

/**
 * onInternalNavigationStarted is invoked on every page start after the first finished load, and on
 * each in-WebView back navigation; it is never invoked for the initial load of url.
 */
@Composable
fun ArticleBodyWebViewComposable(
    url: String,
    modifier: Modifier = Modifier,
    onInternalNavigationStarted: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    // Stays true until the first valid height is committed or observation is stopped by stability
    // or timeout; page starts and back presses set it to true again.
    var isLoading by remember(url) { mutableStateOf(true) }

    // Altura confirmada del contenido del WebView.
    var measuredHeightPx by remember(url) { mutableIntStateOf(0) }

    // Indica si ya se obtuvo al menos una medición válida del DOM.
    var hasValidMeasuredHeight by remember(url) { mutableStateOf(false) }

    // The WebView's history is not Compose state, so this copy is refreshed at page start, page
    // finish, each accepted height sample, back press and every AndroidView update; it enables the
    // BackHandler.
    var canGoBackInWebView by remember(url) { mutableStateOf(false) }
    // A generation counter: each page start and back press increments it, the injected script
    // echoes it back, and any height callback or timeout carrying a different value is ignored.
    var observerVersion by remember(url) { mutableIntStateOf(0) }

    // Última altura observada, para detectar cuándo se estabiliza.
    var lastReportedHeightPx by remember(url) { mutableIntStateOf(0) }

    // Muestras consecutivas con una altura prácticamente igual.
    var stableSampleCount by remember(url) { mutableIntStateOf(0) }

    // Indica si el observador JS de altura sigue activo.
    var isObservingHeight by remember(url) { mutableStateOf(false) }

    // Distingue la carga inicial de las navegaciones internas posteriores.
    var hasLoadedInitialPage by remember(url) { mutableStateOf(false) }

    // Altura mínima visual antes de capturar la altura real del contenido.
    val minimumContentHeight = 500.dp

    // Proteccion para paginas extremadamente largas.
    val maximumContentHeight = (configuration.screenHeightDp.dp * 1.5f)
        .coerceAtLeast(320.dp)

    // Thresholds converted to view pixels; at density 2.0 this is 160 px, and a screen 800 dp tall
    // gives a maximum of 1200 dp, which is 2400 px.
    val minimumMeasuredHeightPx = with(density) { 80.dp.roundToPx() }
    val maximumMeasuredHeightPx = with(density) { maximumContentHeight.roundToPx() }

    // Diferencia máxima para considerar dos muestras como estables.
    val heightStabilityToleranceInPx = with(density) { 12.dp.roundToPx() }

    // Evita microactualizaciones por cambios mínimos.
    val heightUpdateToleranceInPx = with(density) { 24.dp.roundToPx() }

    // Three consecutive near-equal samples end observation; the timeout ends it regardless after
    // 10 seconds.
    val requiredStableSamples = 3
    val observerTimeoutMs = 10_000L

    // Bridge callbacks and the timeout are posted here so that all Compose state writes happen on
    // the main thread.
    val mainHandler = remember(url) {
        Handler(Looper.getMainLooper())
    }

    // Holders read by callbacks that outlive a single recomposition; webViewRef is cleared on
    // dispose so late callbacks return early.
    val webViewRef = remember(url) { mutableStateOf<WebView?>(null) }
    val containerRef = remember(url) { mutableStateOf<NestedScrollableWebViewContainer?>(null) }
    val timeoutRunnableRef = remember(url) { mutableStateOf<Runnable?>(null) }

    val heightJsBridge = remember(url) {
        ArticleHeightJsBridge()
    }

    // Cancels any pending timeout so that only one is ever scheduled.
    fun clearObserverTimeout() {
        timeoutRunnableRef.value?.let { mainHandler.removeCallbacks(it) }
        timeoutRunnableRef.value = null
    }

    // Ends measurement for the current page: it cancels the timeout, tears down the JS observer
    // and hides the spinner even if no valid height arrived, in which case the minimum height
    // stays.
    fun stopObservation(view: WebView) {
        isObservingHeight = false
        clearObserverTimeout()
        disconnectArticleHeightObserver(view)
        isLoading = false
    }

    // Leaves isLoading unchanged; callers set it themselves before or after the reset.
    fun resetMeasurementState() {
        hasValidMeasuredHeight = false
        measuredHeightPx = 0
        lastReportedHeightPx = 0
        stableSampleCount = 0
        isObservingHeight = false
    }

    // Accepts an optionally quoted number and truncates it: "\"1234.7\"" gives 1234, "-5" gives 0,
    // and blank or non-numeric input gives 0, which the caller discards.
    fun parseRawHeight(rawHeight: String?): Int {
        if (rawHeight.isNullOrBlank()) {
            return 0
        }
        val parsed = rawHeight
            .trim()
            .removePrefix("\"")
            .removeSuffix("\"")
            .toDoubleOrNull()
            ?: return 0
        return parsed.toInt().coerceAtLeast(0)
    }

    // La primera medición válida se aplica siempre; después solo cambios
    // grandes o cuando la altura ya se ha estabilizado.
    fun maybeCommitHeight(heightPx: Int) {
        // Clamps to the maximum view height; with a 2400 px maximum, a 9000 px page commits 2400.
        val cleanHeight = min(heightPx, maximumMeasuredHeightPx)

        if (!hasValidMeasuredHeight) {
            measuredHeightPx = cleanHeight
            hasValidMeasuredHeight = true
            isLoading = false
            return
        }

        // At density 2.0 the update tolerance is 48 px: with 1000 committed, a 1030 sample is
        // skipped unless three stable samples have already been counted, while 1050 is committed.
        val difference = abs(cleanHeight - measuredHeightPx)

        if (stableSampleCount >= requiredStableSamples || difference >= heightUpdateToleranceInPx) {
            measuredHeightPx = cleanHeight
        }
    }

    // Installs the height callback for this bridge and removes it on dispose, so the bridge stops
    // reaching this composition's state.
    DisposableEffect(heightJsBridge, url) {
        heightJsBridge.onHeightChangedCallback = { rawHeight, rawObserverVersion ->
            mainHandler.post {
                val currentWebView = webViewRef.value ?: return@post

                // A missing or non-numeric version becomes null, which never equals
                // observerVersion, so that sample is dropped.
                val requestVersion = rawObserverVersion
                    ?.trim()
                    ?.removePrefix("\"")
                    ?.removeSuffix("\"")
                    ?.toIntOrNull()

                // Evita que una altura vieja de la página anterior
                // actualice el Compose de una nueva noticia.
                if (requestVersion != observerVersion) {
                    return@post
                }

                val parsedHeight = parseRawHeight(rawHeight)
                if (parsedHeight <= 0) {
                    return@post
                }

                // La altura del DOM viene en píxeles CSS; se escala a píxeles de la vista.
                val scaledHeight = (parsedHeight * currentWebView.scale).toInt().coerceAtLeast(0)

                // Ignora alturas demasiado pequeñas para ser contenido real.
                if (scaledHeight < minimumMeasuredHeightPx) {
                    // The scale step converts CSS pixels to view pixels, so 1500 CSS px at scale
                    // 2.625 becomes 3937 px; results below about 80 dp are treated as an empty or
                    // not-yet-laid-out page.
                    return@post
                }

                // Refreshed here because redirects and in-page navigation can change history
                // without a new back press.
                canGoBackInWebView = currentWebView.canGoBack()

                // The first sample only seeds lastReportedHeightPx, so reaching three stable
                // samples takes at least four reports. At density 2.0, 2000 followed by 2010
                // counts as stable (within 24 px), while 2000 followed by 2100 resets the count to
                // 0.
                if (lastReportedHeightPx > 0) {
                    stableSampleCount =
                        if (abs(scaledHeight - lastReportedHeightPx) <= heightStabilityToleranceInPx) {
                            stableSampleCount + 1
                        } else {
                            0
                        }
                }

                lastReportedHeightPx = scaledHeight
                maybeCommitHeight(scaledHeight)

                // Runs after the commit, so the final stable height is applied before the observer
                // is disconnected.
                if (stableSampleCount >= requiredStableSamples) {
                    stopObservation(currentWebView)
                }
            }
        }

        onDispose {
            heightJsBridge.onHeightChangedCallback = null
        }
    }

    // Skips injection if another page start or back press has already moved the version on since
    // onPageFinished captured it.
    fun injectHeightObserver(view: WebView, version: Int) {
        if (observerVersion != version) {
            return
        }
        view.evaluateJavascript(buildArticleHeightObserverJs(version), null)
    }

    // The runnable checks the version when it fires, so a timeout scheduled for an earlier page
    // does nothing if navigation has moved on.
    fun scheduleObserverTimeout(view: WebView, version: Int) {
        clearObserverTimeout()
        val runnable = Runnable {
            if (observerVersion == version) {
                stopObservation(view)
            }
        }
        timeoutRunnableRef.value = runnable
        mainHandler.postDelayed(runnable, observerTimeoutMs)
    }

    // Created once per url; the DisposableEffect keyed on this instance destroys it when url
    // changes or the composable leaves.
    val webView = remember(url) {
        WebView(context).apply {
            webViewRef.value = this

            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // Transparent, so the Compose background shows through until the page paints.
            setBackgroundColor(0x00000000)
            isVerticalScrollBarEnabled = true
            isHorizontalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS

            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
            }

            // The name must match window.AndroidHeightBridge in the injected script, or no heights
            // are ever reported.
            addJavascriptInterface(heightJsBridge, "AndroidHeightBridge")
            webChromeClient = WebChromeClient()

            webViewClient = object : WebViewClient() {
                override fun onPageStarted(
                    view: WebView?,
                    loadedUrl: String?,
                    favicon: Bitmap?
                ) {
                    // Incremented first, so any bridge callback still queued from the previous
                    // page fails the version check.
                    observerVersion++
                    isLoading = true
                    canGoBackInWebView = view?.canGoBack() == true

                    clearObserverTimeout()

                    // Evita que una noticia pequeña herede la altura
                    // calculada previamente por una noticia más larga.
                    resetMeasurementState()

                    disconnectArticleHeightObserver(view)
                    // Resets the scroll position so the new page does not open at the previous
                    // page's offset.
                    view?.scrollTo(0, 0)

                    // hasLoadedInitialPage is only set in onPageFinished, so the first load of url
                    // does not trigger the callback, but every later page start does.
                    if (hasLoadedInitialPage) {
                        onInternalNavigationStarted?.invoke()
                    }
                }

                override fun onPageFinished(view: WebView?, loadedUrl: String?) {
                    if (view == null) return

                    canGoBackInWebView = view.canGoBack()
                    // Together with hasValidMeasuredHeight this keeps the spinner visible until a
                    // real height arrives or observation stops.
                    isObservingHeight = true

                    // The injection and the timeout share this captured version, so both are tied
                    // to the page that just finished.
                    val currentObserverVersion = observerVersion

                    injectHeightObserver(view, currentObserverVersion)
                    scheduleObserverTimeout(view, currentObserverVersion)

                    hasLoadedInitialPage = true
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    // Subframe loads and server redirects of a load already accepted stay inside
                    // the WebView. Other main-frame navigations are handed to an external activity
                    // and cancelled here.
                    if (!request.isForMainFrame || request.isRedirect) {
                        return false
                    }

                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW, request.url))
                    } catch (exception: Exception) {
                        Log.w(
                            "ArticleBodyWebView",
                            "No activity to handle ${request.url}",
                            exception
                        )
                    }

                    // The load is cancelled even when no activity could be started, so the WebView
                    // stays on the current page.
                    return true
                }
            }

            loadUrl(url)
        }
    }

    // Wraps the WebView once per url; this wrapper, not the bare WebView, is handed to
    // AndroidView.
    val container = remember(url) {
        NestedScrollableWebViewContainer(context, webView).also {
            containerRef.value = it
            it.attachNestedScrollArbitration()
        }
    }

    // Enabled only while the WebView has history, so otherwise the back press falls through to the
    // enclosing screen.
    BackHandler(enabled = canGoBackInWebView) {
        // Cancela inmediatamente la recolección anterior.
        observerVersion++

        clearObserverTimeout()
        // The version bump and disconnect run before goBack, so heights from the page being left
        // are ignored.
        disconnectArticleHeightObserver(webView)

        isLoading = true
        resetMeasurementState()

        webView.scrollTo(0, 0)
        onInternalNavigationStarted?.invoke()
        webView.goBack()
        // Read right after goBack, and refreshed again at page start and page finish.
        canGoBackInWebView = webView.canGoBack()
    }

    // The order matters: gesture lock, timeout and JS observer are released while the WebView is
    // still alive, then loading is stopped, the page is blanked and the WebView is destroyed.
    // Clearing the refs afterwards makes any callback posted later return early.
    DisposableEffect(webView, container) {
        onDispose {
            container.releaseGestureLock()
            clearObserverTimeout()
            disconnectArticleHeightObserver(webView)

            webView.stopLoading()
            webView.loadUrl("about:blank")
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroy()

            webViewRef.value = null
            containerRef.value = null
        }
    }

    // Hasta recibir una medición real usamos la altura mínima.
    val renderedHeight = if (!hasValidMeasuredHeight || measuredHeightPx <= 0) {
        minimumContentHeight
    } else {
        // Example: 1800 px at density 2.0 renders as 900 dp; until then, or when the height is 0,
        // the 500 dp minimum is used.
        with(density) { measuredHeightPx.toDp() }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Transparent),
        contentAlignment = Alignment.TopStart
    ) {
        // heightIn bounds the result to between 500 dp and 1.5 times the screen height, so content
        // shorter than 500 dp still occupies 500 dp.
        AndroidView(
            factory = { container },
            modifier = Modifier
                .fillMaxWidth()
                .height(renderedHeight)
                .heightIn(
                    min = minimumContentHeight,
                    max = maximumContentHeight
                ),
            update = {
                canGoBackInWebView = webView.canGoBack()
            }
        )

        // The spinner covers the article while a page loads, and also while the observer is still
        // running without a valid height.
        if (isLoading || (isObservingHeight && !hasValidMeasuredHeight)) {
            Box(
                modifier = Modifier.matchParentSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

/**
 * The script first disconnects any observer left on window by an earlier injection, then reports
 * the height right away. It reports again, at most once per animation frame, on DOM mutations,
 * window load and resize, each unfinished image's load or error, and at 300, 1000 and 2500 ms. The
 * version is inserted as a number literal and sent back as a string with every report.
 */
private fun buildArticleHeightObserverJs(observerVersion: Int): String {
    return """
        (function() {
            try {
                var observerVersion = $observerVersion;

                if (window.__AZTECA_HEIGHT_OBSERVER__ &&
                    window.__AZTECA_HEIGHT_OBSERVER__.disconnect) {
                    window.__AZTECA_HEIGHT_OBSERVER__.disconnect();
                }

                function getHeight() {
                    var body = document.body;
                    var doc = document.documentElement;

                    if (!body || !doc) return 0;

                    return Math.max(
                        body.scrollHeight || 0,
                        body.offsetHeight || 0,
                        body.clientHeight || 0,
                        doc.scrollHeight || 0,
                        doc.offsetHeight || 0,
                        doc.clientHeight || 0
                    );
                }

                function notifyHeight() {
                    var height = getHeight();
                    if (window.AndroidHeightBridge &&
                        window.AndroidHeightBridge.onHeightChanged) {
                        window.AndroidHeightBridge.onHeightChanged(
                            String(height),
                            String(observerVersion)
                        );
                    }
                }

                var scheduled = false;
                function scheduleNotify() {
                    if (scheduled) return;
                    scheduled = true;
                    requestAnimationFrame(function() {
                        scheduled = false;
                        notifyHeight();
                    });
                }

                var imageListeners = [];

                function attachImageListeners() {
                    var imgs = document.images || [];
                    for (var i = 0; i < imgs.length; i++) {
                        var img = imgs[i];

                        if (img.__aztecaHeightBound) continue;

                        if (!img.complete) {
                            var onLoadOrError = scheduleNotify;
                            img.addEventListener('load', onLoadOrError, true);
                            img.addEventListener('error', onLoadOrError, true);
                            img.__aztecaHeightBound = true;
                            imageListeners.push({
                                element: img,
                                handler: onLoadOrError
                            });
                        }
                    }
                }

                notifyHeight();

                var observer = new MutationObserver(function() {
                    scheduleNotify();
                    attachImageListeners();
                });

                observer.observe(document.documentElement || document.body, {
                    childList: true,
                    subtree: true,
                    attributes: true,
                    characterData: false
                });

                window.addEventListener('load', scheduleNotify, true);
                window.addEventListener('resize', scheduleNotify, true);

                attachImageListeners();

                window.__AZTECA_HEIGHT_OBSERVER__ = {
                    disconnect: function() {
                        try { observer.disconnect(); } catch (e) {}
                        try { window.removeEventListener('load', scheduleNotify, true); } catch (e) {}
                        try { window.removeEventListener('resize', scheduleNotify, true); } catch (e) {}

                        try {
                            for (var i = 0; i < imageListeners.length; i++) {
                                var item = imageListeners[i];
                                if (item && item.element && item.handler) {
                                    item.element.removeEventListener('load', item.handler, true);
                                    item.element.removeEventListener('error', item.handler, true);
                                    item.element.__aztecaHeightBound = false;
                                }
                            }
                            imageListeners = [];
                        } catch (e) {}
                    }
                };

                setTimeout(scheduleNotify, 300);
                setTimeout(scheduleNotify, 1000);
                setTimeout(scheduleNotify, 2500);
            } catch (e) {
                // noop
            }
        })();
    """.trimIndent()
}

/**
 * Runs asynchronously and ignores the result; a null view makes this a no-op, and a page without
 * an observer is left unchanged.
 */
private fun disconnectArticleHeightObserver(webView: WebView?) {
    webView?.evaluateJavascript(
        """
        (function() {
            try {
                if (window.__AZTECA_HEIGHT_OBSERVER__) {
                    window.__AZTECA_HEIGHT_OBSERVER__.disconnect();
                    window.__AZTECA_HEIGHT_OBSERVER__ = null;
                }
            } catch (e) {}
        })();
        """.trimIndent(),
        null
    )
}
