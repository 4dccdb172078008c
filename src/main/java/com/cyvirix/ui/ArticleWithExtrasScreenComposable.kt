/*
 * Shows one article screen keyed on the promo's permanent link: it fetches JSON through Retrofit,
 * parses it with Gson into AztecaDeportesData, and splits the modules into the first article
 * module and all non-article modules. The article module's first promo body feeds a WebView, and
 * the other modules are drawn together by RenderCellComposable below it. Loading, error and data
 * live in state remembered per link, which the fetch callbacks write and the branching UI reads. A
 * screen-metrics event is built during composition once a title exists or loading has ended.
 */
package com.cyvirix.ui

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galneria.auth.ui.ArticleBodyWebViewComposable
import com.galneria.content.RenderCellComposable
import com.galneria.content.data.ContentNavigationEnum
import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.local.PromoNavArg
import com.galneria.data.local.Promos
import com.galneria.data.retrofit.HttpProvider
import com.galneria.data.retrofit.RetrofitInstance
import com.google.gson.JsonObject
import com.cyvirix.deportes.analytics.MetricsContentContext
import com.cyvirix.deportes.analytics.MetricsUtils
import com.cyvirix.deportes.analytics.RestrictedType
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fetches an article by its permanent link, renders the article text via a local WebView, then shows
 * the modules that are not article modules after the body.
 * If there is neither a body nor extra modules, only a spacer with the bottom padding is shown.
 * If fetch errors, only a spacer is shown.
 */
@Composable
fun ArticleWithExtrasScreenComposable(
    promo: PromoNavArg,
    headline: String? = null,
    bottomPadding: Dp,
    onBack: () -> Unit,
    onFeaturedClick: (Promos, String?) -> Unit
) {
    // This link is both the key of the remembered state and of the fetch effect, so a different
    // promo starts from a clean state and fetches again.
    val uuid = promo.linkPermanente
    
    // Null until the callback delivers a parsed result; a failed call leaves it null.
    var articleData by remember(uuid) { mutableStateOf<AztecaDeportesData?>(null) }
    var isLoading by remember(uuid) { mutableStateOf(true) }
    var isError by remember(uuid) { mutableStateOf(false) }

    // Analytics/metrics (track as a content screen)
    // When the promo title is empty, fall back to the first module's promo title, then its headline.
    val displayHeadline = remember(promo.title, articleData) {
        promo.title.takeIf { it.isNotEmpty() }
            ?: articleData?.modules?.firstOrNull()?.promos?.firstOrNull()?.title?.takeIf { it.isNotEmpty() }
            ?: articleData?.modules?.firstOrNull()?.headline?.takeIf { it.isNotEmpty() }
    }
    // Do not log when title is empty and we're still loading
    if (promo.title.isNotEmpty() || !isLoading) {
        // Each field has its own fallback, e.g. a blank promo title gives "not-set", an empty
        // section gives "Deportes", and subsection uses the link when no headline can be found.
        MetricsUtils.TrackTabScreen(
            MetricsContentContext(
                screenName = promo.title.takeIf { it.isNotBlank() } ?: "not-set",
                section = promo.section.ifEmpty { "Deportes" },
                subsection = displayHeadline ?: uuid,
                channel = promo.site.takeIf { it.isNotEmpty() } ?: "Azteca Deportes",
                program = promo.section.ifEmpty { "Deportes" },
                isRestricted = RestrictedType.fromValue(promo.isRestricted.takeIf { it.isNotEmpty() }),
                firebaseScreen = displayHeadline,
                contentType = promo.contentType,
                playlist = headline?.takeIf { it.isNotEmpty() } ?: "not-set"
            )
        )
    }

    // The reset runs before the request so that switching links never shows the previous article
    // while the new one loads.
    LaunchedEffect(uuid) {
        isLoading = true
        isError = false
        articleData = null

        // enqueue is asynchronous, so this block returns at once and the two callbacks below
        // update the state later.
        RetrofitInstance.apiService
            .fetchUrlRemoteDataSource(uuid)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.i(HttpProvider.TAG, "onComplete: ${response.body()}")
                    // A response without a body, such as a non-2xx reply, passes null to Gson,
                    // which returns null and so ends in the error state.
                    val aztecaDeportesData =
                        HttpProvider.gson
                            .fromJson<AztecaDeportesData>(response.body(), AztecaDeportesData::class.java)
                    Log.i(HttpProvider.TAG, "onComplete: $aztecaDeportesData")
                    articleData = aztecaDeportesData
                    isLoading = false
                    // Error depends only on whether parsing produced an object; a parsed object
                    // with no modules falls through to the empty-content spacer instead.
                    isError = aztecaDeportesData == null
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.e(HttpProvider.TAG, "onFailure: ${t.message}")
                    // articleData stays null here, so only the error flag separates this case from
                    // the loading state.
                    isLoading = false
                    isError = true
                }
            })
    }

    // orEmpty makes missing data or a missing module list behave like an empty list.
    val sourceModules = articleData?.modules.orEmpty()
    val articleModule =
        remember(sourceModules) {
            // A module counts as the article if its view maps to ARTICLE or reads "article" in any
            // case with surrounding spaces, e.g. " Article "; only the first match is used.
            sourceModules.firstOrNull {
                ContentNavigationEnum.fromId(it.view) == ContentNavigationEnum.ARTICLE ||
                    it.view.trim().equals("article", ignoreCase = true)
            }
        }
    val articleBody =
        remember(articleModule) {
            // A blank body becomes null, so later checks treat it the same as a missing one.
            articleModule?.promos?.firstOrNull()?.body?.takeIf { it.isNotBlank() }
        }

    val extraModules =
        remember(sourceModules) {
            // This filter is the exact opposite of the test above, so any second article module is
            // dropped from both the body and the extras.
            sourceModules.filter {
                ContentNavigationEnum.fromId(it.view) != ContentNavigationEnum.ARTICLE &&
                    !it.view.trim().equals("article", ignoreCase = true)
            }
        }

    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Loading is checked before error, so the spinner always wins while a request is in flight.
    if (isLoading) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else if (isError) {
        // Error state: show only a spacer with the bottom padding
        Spacer(Modifier.fillMaxWidth().padding(bottom = bottomPadding))
    } else {
        if (articleBody.isNullOrBlank() && extraModules.isEmpty()) {
            // No content (empty body, no modules): show only a spacer with the bottom padding
            Spacer(Modifier.fillMaxWidth().padding(bottom = bottomPadding))
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(bottom = bottomPadding),
                verticalArrangement = Arrangement.spacedBy(15.dp),
            ) {
                if (!articleBody.isNullOrBlank()) {
                    // The fixed keys keep each item's state tied to its role when the body appears
                    // or disappears.
                    item(key = "article_webview") {
                        // A navigation inside the page scrolls back to the first item, which is
                        // this WebView whenever a body exists.
                        ArticleBodyWebViewComposable(
                            url = articleBody,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 8.dp),
                            onInternalNavigationStarted = { scope.launch { listState.scrollToItem(0, 0) } },
                        )
                    }
                }
                if (extraModules.isNotEmpty()) {
                    item(key = "article_extras") {
                        // All extra modules are drawn inside one list item, so the list never
                        // holds more than two items.
                        RenderCellComposable(items = extraModules, onFeaturedClick = onFeaturedClick, false)
                    }
                }
            }
        }
    }
}
