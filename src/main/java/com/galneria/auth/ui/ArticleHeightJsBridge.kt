/*
 * Forwards raw height and version strings from page JavaScript to the assigned callback; ignored
 * while unset.
 */
package com.galneria.auth.ui

import android.webkit.JavascriptInterface

class ArticleHeightJsBridge {
    var onHeightChangedCallback: ((String?, String?) -> Unit)? = null

    @JavascriptInterface
    fun onHeightChanged(rawHeight: String?, rawVersion: String?) {
        onHeightChangedCallback?.invoke(rawHeight, rawVersion)
    }
}
