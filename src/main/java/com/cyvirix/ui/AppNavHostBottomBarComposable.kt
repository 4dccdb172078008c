/*
 * Builds the navigation graph behind the bottom bar and turns a tapped promo into the right screen
 * or player. Taps from the home, article, live, favorites and search screens go through
 * validateContentToOpenPromo, which checks the promo's private flag against the session before
 * calling openContentFromPromo. openContentFromPromo fetches the promo's permanent link, picks one
 * promo from the response and either pushes an article, web or results route or hands a
 * VideoContentData to the video handler. AppNavHostBottomBarComposable registers every destination
 * in one remembered NavGraphBuilder lambda with shared transitions. On Home, a questionnaire step
 * holds the tapped promo in state until the questions are skipped, completed, dismissed or fail.
 * getPlayStoreAppData reads an app's title and icon from its Play Store page.
 */
package com.cyvirix.ui

import android.util.Log
import android.widget.Toast
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.galneria.auth.data.AppInfo
import com.galneria.auth.data.PlayStoreAppData
import com.galneria.auth.data.RelatedAppData
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.provider.GoogleAuthProvider
import com.galneria.auth.ui.CountrySelectionScreenComposable
import com.galneria.auth.ui.RelatedAppsScreenComposable
import com.galneria.auth.ui.UserDataComposable
import com.galneria.auth.ui.UserSignInFullScreenComposable
import com.galneria.auth.ui.update.UpdateRouteComposable
import com.galneria.auth.utils.LocalModalLoginState
import com.galneria.auth.viewModel.AuthViewModel
import com.galneria.content.data.PromoContentType
import com.galneria.content.data.getContentType
import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.local.Modules
import com.galneria.data.local.PromoNavArg
import com.galneria.data.local.Promos
import com.galneria.data.mapper.toNavArg
import com.galneria.data.results.ResultsDetailNavPayload
import com.galneria.data.results.ResultsDetailTab
import com.galneria.data.retrofit.HttpProvider
import com.galneria.data.retrofit.RetrofitInstance
import com.galneria.data.search.SearchLandingRepository
import com.galneria.utils.ui.WebViewComposable
import com.google.gson.JsonObject
import com.cyvirix.data.MainDestinationEnum
import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.deportes.analytics.MetricsContentContext
import com.cyvirix.deportes.analytics.MetricsUtils
import com.cyvirix.deportes.analytics.RestrictedType
import com.cyvirix.navigation.ArticleDetailRoute
import com.cyvirix.navigation.CountrySportSelectionRoute
import com.cyvirix.navigation.ResultsDetailRoute
import com.cyvirix.navigation.SearchResultsRoute
import com.cyvirix.navigation.WebResultsRoute
import com.cyvirix.questions.core.QuestionsConfig
import com.cyvirix.questions.core.QuestionsUiState
import com.cyvirix.questions.ui.QuestionsDialogComposable
import com.cyvirix.ui.results.ResultsRouteComposable
import com.cyvirix.ui.search.SearchResultScreenComposable
import com.cyvirix.ui.search.SearchScreenRoute
import com.cyvirix.video.VideoContentData
import com.cyvirix.video.LocalVideoNavigationHandler
import com.cyvirix.video.LocalVideoOverlayController
import com.cyvirix.viewModel.AppNavigationViewModel
import com.cyvirix.viewModel.QuestionsViewModel
import com.cyvirix.viewModel.SearchLandingViewModel
import com.cyvirix.viewModel.SearchLandingViewModelFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Log tag for the metrics trace lines in this file; network and player logs use HttpProvider.TAG
 * or their own tags instead.
 */
private const val TAG = "AppNavHostNav"

/**
 * Valida acceso segun field `private` del Promo y luego abre el contenido.
 */
internal fun validateContentToOpenPromo(
    context: android.content.Context,
    modalSignInState: com.galneria.auth.utils.ModalLoginState,
    videoHandler: com.cyvirix.video.VideoNavigationHandler?,
    navController: NavHostController,
    promo: Promos,
    currentScreen: String = "Home",
    headline: String? = null
) {
    // Opening a promo starts here. A private value of "" or "0" opens at once. "1" and "2" first
    // ask AuthViewModel for the session status and open only for a signed-in user; otherwise they
    // log a login-banner event and open the sign-in modal. Any other private value matches no
    // branch, so nothing opens. currentScreen feeds only the log line and the banner's screenName,
    // while headline travels on to openContentFromPromo as the playlist title.
    Log.d(TAG, "[METRICS] validateContentToOpenPromo | screen=$currentScreen | headline='$headline' | title='${promo.title}'")
    when (promo.private) {
        "", "0" -> openContentFromPromo(promo, navController, videoHandler, headline)
        "1" -> {
            // The open-or-prompt decision is made inside the callback given to sessionStatus,
            // whenever that callback runs, not after this call returns.
            AuthViewModelProvider.authViewModelInstance.sessionStatus(context) { isSignIn ->
                if (isSignIn) {
                    openContentFromPromo(promo, navController, videoHandler, headline)
                } else {
                    // Builds the mandatory login-banner event. Blank section, title and headline
                    // are sent as null, and a blank site falls back to a fixed default channel
                    // string. The video id prefers the promo's own videoAssetId, then mainMedia's:
                    // "" and "abc" gives "abc", and both blank gives null.
                    MetricsUtils.trackLoginBanner(
                        isMandatory = true,
                        isModal = true,
                        screenName = currentScreen,
                        section = promo.section.takeUnless { it.isNullOrBlank() },
                        channel = promo.site.takeUnless { it.isNullOrBlank() } ?: "Azteca Deportes",
                        subsection = promo.section.takeUnless { it.isNullOrBlank() },
                        videoTitle = promo.title.takeUnless { it.isNullOrBlank() },
                        videoId = promo.videoAssetId?.takeIf { it.isNotBlank() }
                            ?: promo.mainMedia?.videoAssetId?.takeIf { it.isNotBlank() },
                        isRestricted = promo.private,
                        playlistTitle = headline.takeUnless { it.isNullOrBlank() }
                    )
                    // The same open call is handed to the modal as its callback, which ties the
                    // tapped promo to the sign-in flow, so the content can still open when that
                    // callback runs.
                    modalSignInState.openModalSignIn({
                        openContentFromPromo(promo, navController, videoHandler, headline)
                    })
                }
            }
        }
        "2" -> {
            AuthViewModelProvider.authViewModelInstance.sessionStatus(context) { isSignIn ->
                if (isSignIn) {
                    openContentFromPromo(promo, navController, videoHandler, headline)
                } else {
                    MetricsUtils.trackLoginBanner(
                        isMandatory = false,
                        isModal = true,
                        screenName = currentScreen,
                        section = promo.section.takeUnless { it.isNullOrBlank() },
                        channel = promo.site.takeUnless { it.isNullOrBlank() } ?: "Azteca Deportes",
                        subsection = promo.section.takeUnless { it.isNullOrBlank() },
                        videoTitle = promo.title.takeUnless { it.isNullOrBlank() },
                        videoId = promo.videoAssetId?.takeIf { it.isNotBlank() }
                            ?: promo.mainMedia?.videoAssetId?.takeIf { it.isNotBlank() },
                        isRestricted = promo.private,
                        playlistTitle = headline.takeUnless { it.isNullOrBlank() }
                    )
                    // This path differs from the "1" path only in isOptional = true and in
                    // tracking with isMandatory = false.
                    modalSignInState.openModalSignIn({
                        openContentFromPromo(promo, navController, videoHandler, headline)
                    }, isOptional = true)
                }
            }
        }
    }
}

/**
 * Fetchea linkPermanente del promo, resuelve el tipo de contenido y navega
 * a la pantalla correcta (player de video o WebView para notas).
 */
private fun openContentFromPromo(
    promo: Promos,
    navController: NavHostController,
    videoHandler: com.cyvirix.video.VideoNavigationHandler?,
    headline: String? = null
) {
    // Resolves a tapped promo into a destination. It enqueues a request for promo.linkPermanente,
    // parses the body with the shared Gson, picks one promo from all modules and classifies it
    // with getContentType. It then navigates or starts the player. Navigation happens only inside
    // onResponse. A failed request, a null body or an empty promo list opens nothing.
    val apiService = RetrofitInstance.apiService
    // The request runs asynchronously. RetrofitInstance delivers these callbacks on the main
    // thread, which is why navigate and the player handler can be called directly inside them.
    apiService.fetchUrlRemoteDataSource(promo.linkPermanente).enqueue(object : Callback<JsonObject> {
        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            Log.i(HttpProvider.TAG, "onComplete: ${response.body()}")
            // Gson returns null for a null JsonElement, so a response without a body (such as an
            // HTTP error) stops at the next line with no navigation.
            val data = HttpProvider.gson.fromJson(response.body(), AztecaDeportesData::class.java)
            Log.i(HttpProvider.TAG, "onComplete: $data")
            if (data == null) return

            // Flattens promos across every module in module order, so the live pick below searches
            // all of them. For example, modules [[a nota], [b envivo]] give [a, b], and
            // promoTarget is b; with no envivo promo it would be a.
            val allPromos = data.modules.flatMap { it.promos }
            // Se prioriza el promo en vivo; si no hay, se toma el primero
            val promoTarget = allPromos.firstOrNull { it.contentType == "envivo" } ?: allPromos.firstOrNull() ?: return
            // The type comes from promoTarget, not from the tapped promo, so the fetched response
            // decides which branch runs below.
            val contentType = promoTarget.getContentType()
            // Only VIDEO, SHOWPROMO and LIVE count as video here. Soccer match types do not, so a
            // multi-module soccer response still takes the article shortcut below.
            val isVideoContent = contentType == PromoContentType.VIDEO ||
                contentType == PromoContentType.SHOWPROMO ||
                contentType == PromoContentType.LIVE

            // A non-video response with two or more modules opens as an article detail, built from
            // the original tapped promo rather than the merged one. A single-module non-video
            // response falls through to the content-type branches.
            if (data.modules.size > 1 && !isVideoContent) {
                navController.navigate(ArticleDetailRoute.from(promo.toNavArg()))
                return
            }

            // The restriction value sent to the player is the tapped promo's own private flag,
            // even when the merged promo takes its flag from the response.
            val privateValue = promo.private
            // Fills blank fields of the response promo from the tapped promo, so screens and
            // metrics still get a title, image, section, site and private flag. For example, a
            // target image "" and a tapped image "x.jpg" give "x.jpg". isLive is true when either
            // promo says so. Other fields, such as body and mainMedia, come only from the
            // response.
            val mergedPromo = promoTarget.copy(
                image = promoTarget.image.ifBlank { promo.image },
                `private` = promoTarget.private.ifBlank { promo.private },
                section = promoTarget.section.ifBlank { promo.section },
                site = promoTarget.site.ifBlank { promo.site },
                title = promoTarget.title.ifBlank { promo.title },
                isLive = promoTarget.isLive || promo.isLive
            )
            // The metrics context comes from the merged promo plus the headline. Its videoId,
            // channel, program, section and playlist are reused by every player branch below.
            val metricsContext = MetricsUtils.extractContextFromPromo(
                promoTarget.title.ifBlank { promo.title },
                mergedPromo,
                headline
            )
            Log.d(
                TAG,
                "[METRICS] openContentFromPromo | headline='$headline' | playlist='${metricsContext.playlist}' | title='${mergedPromo.title}' | type=$contentType"
            )

            // Dispatches on the response's content type; types not listed here fall to else, and
            // nothing opens for them.
            when (contentType) {
                // Articles and unknown types open in the web route. The merged promo's body is
                // copied into linkPermanente, so the WebResults destination loads body as its URL
                // rather than the permanent link that was fetched.
                PromoContentType.NOTA, PromoContentType.UNKNOWN -> {
                    val body = mergedPromo.body
                    Log.i("LINK_PERMANENTE", "RenderCellComposable: $body")
                    navController.navigate(
                        WebResultsRoute.from(mergedPromo.toNavArg().copy(linkPermanente = body))
                    )
                }

                // On-demand video and show promos. Nothing opens when mainMedia is missing, and
                // nothing happens when no videoHandler is provided, because navigateToVideoPlayer
                // is reached through ?.
                PromoContentType.SHOWPROMO, PromoContentType.VIDEO -> {
                    val mainMedia = promoTarget.mainMedia
                    Log.d(
                        "VAST_TRACK",
                        "[Nav VIDEO/SHOWPROMO] mainMedia=${mainMedia != null} | vast=${mainMedia?.vast} | safeModeToken=${mainMedia?.safeModeToken != null} | isLive=${mergedPromo.isLive} | videoAssetId=${mainMedia?.videoAssetId}"
                    )
                    if (mainMedia != null) {
                        // The stream's own urlSafeConfig wins. Otherwise the mediastream URL from
                        // the remote config loaded at this moment is used, and the value stays
                        // null if no config is loaded.
                        val urlSafeConfig = mainMedia.urlSafeConfig
                            ?: DependencyProvider.provideRemoteConfigFetch().remoteConfigData.value?.mediastreamConfig?.url
                        // The token is passed only when safeModeToken is enabled and its token is
                        // non-blank. drmEnabled is false unless isDrmEnabled is exactly true, so a
                        // missing token object means no DRM. In this branch, description carries
                        // the section.
                        videoHandler?.navigateToVideoPlayer(
                            VideoContentData(
                                url = mainMedia.video ?: "",
                                title = mergedPromo.title,
                                description = mergedPromo.section,
                                thumbnailUrl = mergedPromo.image,
                                isLive = mergedPromo.isLive,
                                adTagUrl = mainMedia.vast,
                                contentId = metricsContext.videoId.takeUnless { it.isNullOrBlank() },
                                safeModeToken = mainMedia.safeModeToken
                                    ?.takeIf { it.isEnabled && !it.token.isNullOrBlank() }?.token,
                                urlSafeConfig = urlSafeConfig,
                                drmEnabled = mainMedia.safeModeToken?.isDrmEnabled == true,
                                videoAssetId = mainMedia.videoAssetId,
                                channel = metricsContext.channel,
                                program = metricsContext.program,
                                section = metricsContext.section.takeUnless { it.isNullOrBlank() },
                                playlistTitle = metricsContext.playlist,
                                isRestricted = privateValue,
                                linkPermanente = mergedPromo.linkPermanente.takeUnless { it.isNullOrBlank() }
                            )
                        )
                    }
                }

                // Live streams build the same player data as VIDEO and SHOWPROMO, except that
                // description carries the title instead of the section.
                PromoContentType.LIVE -> {
                    val mainMedia = promoTarget.mainMedia
                    Log.d(
                        "VAST_TRACK",
                        "[Nav LIVE] mainMedia=${mainMedia != null} | vast=${mainMedia?.vast} | safeModeToken=${mainMedia?.safeModeToken != null} | videoAssetId=${mainMedia?.videoAssetId}"
                    )
                    if (mainMedia != null) {
                        val urlSafeConfig = mainMedia.urlSafeConfig
                            ?: DependencyProvider.provideRemoteConfigFetch().remoteConfigData.value?.mediastreamConfig?.url
                        videoHandler?.navigateToVideoPlayer(
                            VideoContentData(
                                url = mainMedia.video ?: "",
                                title = mergedPromo.title,
                                description = mergedPromo.title,
                                thumbnailUrl = mergedPromo.image,
                                isLive = mergedPromo.isLive,
                                adTagUrl = mainMedia.vast,
                                contentId = metricsContext.videoId.takeUnless { it.isNullOrBlank() },
                                safeModeToken = mainMedia.safeModeToken
                                    ?.takeIf { it.isEnabled && !it.token.isNullOrBlank() }?.token,
                                urlSafeConfig = urlSafeConfig,
                                drmEnabled = mainMedia.safeModeToken?.isDrmEnabled == true,
                                videoAssetId = mainMedia.videoAssetId,
                                channel = metricsContext.channel,
                                program = metricsContext.program,
                                section = metricsContext.section.takeUnless { it.isNullOrBlank() },
                                playlistTitle = metricsContext.playlist,
                                isRestricted = privateValue,
                                linkPermanente = mergedPromo.linkPermanente.takeUnless { it.isNullOrBlank() }
                            )
                        )
                    }
                }

                // Soccer matches play only when mainMedia has a non-blank video URL, and then body
                // rides along as webViewUrl for the player. Without a playable video, a non-blank
                // body opens in the web route; with neither, the merged promo opens as an article
                // detail.
                PromoContentType.SOCCER_MATCH_LIVE, PromoContentType.SOCCER_MATCH -> {
                    val mainMedia = promoTarget.mainMedia
                    Log.d(
                        "VAST_TRACK",
                        "[Nav SOCCER_MATCH] mainMedia=${mainMedia != null} | vast=${mainMedia?.vast}"
                    )
                    // Blank strings become null here, so the checks below treat an empty video or
                    // body the same as a missing one.
                    val video = mainMedia?.video.takeUnless { it.isNullOrBlank() }
                    val body = mergedPromo.body.takeUnless { it.isNullOrBlank() }
                    if (video != null && mainMedia != null) {
                        val urlSafeConfig = mainMedia.urlSafeConfig
                            ?: DependencyProvider.provideRemoteConfigFetch().remoteConfigData.value?.mediastreamConfig?.url
                        videoHandler?.navigateToVideoPlayer(
                            VideoContentData(
                                url = video,
                                title = mergedPromo.title,
                                description = mergedPromo.title,
                                thumbnailUrl = mergedPromo.image,
                                isLive = mergedPromo.isLive,
                                adTagUrl = mainMedia.vast,
                                webViewUrl = body,
                                contentId = metricsContext.videoId.takeUnless { it.isNullOrBlank() },
                                safeModeToken = mainMedia.safeModeToken
                                    ?.takeIf { it.isEnabled && !it.token.isNullOrBlank() }?.token,
                                urlSafeConfig = urlSafeConfig,
                                drmEnabled = mainMedia.safeModeToken?.isDrmEnabled == true,
                                videoAssetId = mainMedia.videoAssetId,
                                channel = metricsContext.channel,
                                program = metricsContext.program,
                                section = metricsContext.section.takeUnless { it.isNullOrBlank() },
                                playlistTitle = metricsContext.playlist,
                                isRestricted = privateValue,
                                linkPermanente = mergedPromo.linkPermanente.takeUnless { it.isNullOrBlank() }
                            )
                        )
                    } else if (body != null) {
                        navController.navigate(
                            WebResultsRoute.from(mergedPromo.toNavArg().copy(linkPermanente = body))
                        )
                    } else {
                        navController.navigate(ArticleDetailRoute.from(mergedPromo.toNavArg()))
                    }
                }

                else -> Unit
            }
        }

        // Network errors are only logged: the tap produces no visible result, and the request is
        // not retried.
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Log.e(HttpProvider.TAG, "onFailure: ${t.message}")
        }
    })
}

/**
 * Fetches a Play Store details page on the IO dispatcher and returns its title and icon. The
 * English locale parameter matters because the suffix removed from the title below is the English
 * one. Any exception from Jsoup, including connection and HTTP status errors, becomes a result
 * with both fields null.
 */
internal suspend fun getPlayStoreAppData(packageName: String): PlayStoreAppData = withContext(Dispatchers.IO) {
    try {
        val url = "https://play.google.com/store/apps/details?id=$packageName&hl=en&gl=US"
        val document = Jsoup.connect(url)
            .userAgent("Mozilla/5.0")
            .get()

        // An absent og:image tag yields an empty attribute string, which becomes a null icon.
        val icon = document.select("meta[property=og:image]").attr("content").takeIf { it.isNotEmpty() }
        // For example, an og:title of "Foo - Apps on Google Play" becomes "Foo". A title that ends
        // up empty is returned as null below.
        val appName = document.select("meta[property=og:title]").attr("content")
            .removeSuffix(" - Apps on Google Play")

        PlayStoreAppData(
            title = appName.takeIf { it.isNotEmpty() },
            iconUrl = icon
        )
    } catch (e: Exception) {
        PlayStoreAppData(null, null)
    }
}

/**
 * Hosts every bottom-bar destination in one NavHost on navController, starting at Home. Feed
 * screens report taps through onFeaturedClick, which leads to validateContentToOpenPromo with a
 * fixed screen label for that destination. onNavigate is used where the caller, not this graph,
 * switches the main destination.
 */
@Composable
fun AppNavHostBottomBarComposable(
    modules: List<Modules>?,
    navController: NavHostController,
    bottomPadding: Dp,
    onNavigate: (MainDestinationEnum) -> Unit,
    authViewModel: AuthViewModel,
    appNavigationViewModel: AppNavigationViewModel
) {
    val context = LocalContext.current
    val videoHandler = LocalVideoNavigationHandler.current
    val overlayController = LocalVideoOverlayController.current
    // Collected once here; the Live destination reads liveURL.value inside its own composable. The
    // State object itself is the remember key, so a new URL recomposes that destination without
    // rebuilding the graph.
    val liveURL = appNavigationViewModel.liveURL.collectAsState()
    val modalLoginState = LocalModalLoginState.current

    val selectedDestination = MainDestinationEnum.Home.route

    // Forward navigation: the new screen fades in over 220 ms while growing from 96% to full size,
    // and the old one fades out over 180 ms while shrinking to 96%.
    val enterTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition) = {
        fadeIn(animationSpec = tween(220)) + scaleIn(
            initialScale = 0.96f,
            animationSpec = tween(220)
        )
    }
    val exitTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition) = {
        fadeOut(animationSpec = tween(180)) + scaleOut(
            targetScale = 0.96f,
            animationSpec = tween(180)
        )
    }

    // Back navigation mirrors this around 104%: the revealed screen shrinks from 104% to full
    // size, and the popped one grows to 104% as it fades, the opposite direction from forward
    // moves.
    val popEnterTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition) =
        {
            fadeIn(animationSpec = tween(220)) + scaleIn(
                initialScale = 1.04f,
                animationSpec = tween(220)
            )
        }
    val popExitTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition) =
        {
            fadeOut(animationSpec = tween(180)) + scaleOut(
                targetScale = 1.04f,
                animationSpec = tween(180)
            )
        }

    // The graph lambda is remembered against every outer value its destinations capture. NavHost
    // therefore gets the same builder across recompositions, and the graph is rebuilt only when
    // one of these keys changes. A captured value left out of this list would stay stale inside
    // the destinations.
    val builder: NavGraphBuilder.() -> Unit =
        remember(
            videoHandler, context, modalLoginState, navController, authViewModel,
            modules, bottomPadding, appNavigationViewModel, overlayController, liveURL, onNavigate
        ) {
        {
            // Home puts a questionnaire gate in front of opening promos. Its view model and
            // remembered state belong to this back stack entry, so they last while Home stays on
            // the stack.
            composable(route = MainDestinationEnum.Home.route) {
                val homeQuestionsViewModel: QuestionsViewModel = viewModel()
                val questionsUiState = homeQuestionsViewModel.uiState.collectAsState()
                // questionsDialogHeadline holds the questionnaire URL from ShowQuestions, and the
                // dialog below shows while it is non-null. pendingPromo and pendingHeadline keep
                // the tapped promo and its label until the flow ends.
                var questionsDialogHeadline by remember { mutableStateOf<String?>(null) }
                var pendingPromo by remember { mutableStateOf<Promos?>(null) }
                var pendingHeadline by remember { mutableStateOf<String?>(null) }

                // Abre el reproductor con el stream fijo para el promo indicado
                fun openPromoVideo(promo: Promos, headline: String? = null) {
                    videoHandler?.navigateToVideoPlayer(
                        VideoContentData(
                            url = "https://mdstrm.com/video/6845020d4525d9217e85b911.m3u8",
                            title = promo.title,
                            description = promo.section,
                            thumbnailUrl = promo.image,
                            isLive = false,
                            contentId = promo.id.takeUnless { it.isNullOrBlank() },
                            channel = promo.site.takeUnless { it.isNullOrBlank() } ?: "Azteca Deportes",
                            program = promo.section.takeUnless { it.isNullOrBlank() },
                            section = promo.section.takeUnless { it.isNullOrBlank() },
                            playlistTitle = headline?.takeIf { it.isNotEmpty() },
                            linkPermanente = promo.linkPermanente.takeUnless { it.isNullOrBlank() }
                        )
                    )
                }

                // Observer del estado de cuestionarios
                LaunchedEffect(questionsUiState.value) {
                    // Runs again each time the state value changes. SkipQuestions and Error end
                    // with resetState, so a later identical outcome is again a change of key.
                    // ShowQuestions leaves the state alone until the dialog closes.
                    when (val state = questionsUiState.value) {
                        is QuestionsUiState.ShowQuestions -> {
                            questionsDialogHeadline = state.resolvedUrl
                        }
                        is QuestionsUiState.SkipQuestions -> {
                            // SkipQuestions means there is no questionnaire to show, so the held
                            // promo opens directly with the headline saved at tap time.
                            pendingPromo?.let {
                                validateContentToOpenPromo(context, modalLoginState, videoHandler, navController, it, headline = pendingHeadline)
                            }
                            pendingPromo = null
                            pendingHeadline = null
                            homeQuestionsViewModel.resetState()
                        }
                        is QuestionsUiState.Error -> {
                            // A load error drops the held promo instead of opening it, so the user
                            // has to tap again; the message appears as a short toast.
                            Log.w("QuestionsFlow", "[HOME] Questions load error: ${state.message}")
                            Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show()
                            pendingPromo = null
                            pendingHeadline = null
                            homeQuestionsViewModel.resetState()
                        }
                        else -> Unit
                    }
                }

                // Taps are routed by surveyEnable: true starts the questionnaire, false opens the
                // promo at once, and null ignores the tap.
                HomeScreenComposable(
                    modules = modules.orEmpty(),
                    bottomPadding = bottomPadding,
                    onFeaturedClick = { promo, currentScreen ->
                        when (promo.surveyEnable) {
                            true -> {
                                // Stored before the endpoint check so that the effect above can
                                // open the promo once the view model answers with SkipQuestions.
                                pendingPromo = promo
                                pendingHeadline = currentScreen
                                val questionsEndpoint =
                                    DependencyProvider.provideRemoteConfigFetch().remoteConfigData.value?.questionsEndpoint.orEmpty()
                                if (questionsEndpoint.isBlank()) {
                                    pendingPromo = null
                                    validateContentToOpenPromo(context, modalLoginState, videoHandler, navController, promo, headline = currentScreen)
                                    // The labelled return leaves only this click lambda, so the
                                    // questionnaire fetch below is not started.
                                    return@HomeScreenComposable
                                }
                                // The request carries the user's im, a fixed origin and platform
                                // for this destination, and the promo's dynamicFormType as tipo.
                                val config = QuestionsConfig(
                                    endpointUrl = questionsEndpoint,
                                    userIm = authViewModel.im,
                                    origin = "home",
                                    platform = "android_deportes",
                                    tipo = promo.dynamicFormType
                                )
                                // A null or blank linkPermanente is sent as null questions
                                // arguments.
                                val questionsArgs = promo.linkPermanente?.takeIf { it.isNotBlank() }
                                homeQuestionsViewModel.fetchQuestions(config, questionsArgs)
                            }
                            false -> {
                                validateContentToOpenPromo(context, modalLoginState, videoHandler, navController, promo, headline = currentScreen)
                            }
                            null -> Unit
                        }
                    },
                    appNavigationViewModel = appNavigationViewModel
                )

                // Dismissing discards the held promo without opening it. Completing copies the
                // promo and its label into locals before all state is cleared, then opens the
                // promo, so the clearing cannot lose what is about to open.
                questionsDialogHeadline?.let { headline ->
                    QuestionsDialogComposable(
                        url = headline,
                        onDismiss = {
                            MetricsUtils.trackQuestionsClose()
                            questionsDialogHeadline = null
                            pendingPromo = null
                            pendingHeadline = null
                            homeQuestionsViewModel.resetState()
                        },
                        onQuestionsCompleted = {
                            MetricsUtils.trackQuestionsSend()
                            val promoToOpen = pendingPromo
                            val currentScreen = pendingHeadline
                            questionsDialogHeadline = null
                            pendingPromo = null
                            pendingHeadline = null
                            homeQuestionsViewModel.resetState()
                            promoToOpen?.let { promo ->
                                validateContentToOpenPromo(context, modalLoginState, videoHandler, navController, promo, headline = currentScreen)
                            }
                        }
                    )
                }
            }

            // Article detail decodes its promo from the typed route. Taps inside it use the
            // article screen label and pass on the headline of the tapped block.
            composable<ArticleDetailRoute> { backStackEntry ->
                val data = backStackEntry.toRoute<ArticleDetailRoute>().decodePromo()

                // Keyed on the back stack entry, so the overlay controller hears once per entry
                // that the back slot overlay is cleared, not on every recomposition. A null
                // controller skips the call.
                LaunchedEffect(backStackEntry) {
                    overlayController?.onBackSlotOverlayCleared()
                }

                ArticleWithExtrasScreenComposable(
                    promo = data,
                    bottomPadding = bottomPadding,
                    onBack = { navController.popBackStack() },
                    onFeaturedClick = { promo, headline ->
                        validateContentToOpenPromo(context, modalLoginState, videoHandler, navController, promo, "Articulo/Nota", headline)
                    }
                )
            }

            // Live waits for liveURL: a centered spinner shows until the view model holds a
            // non-null URL, and the screen appears on the recomposition after it is set. Article
            // links from the live page open by URL and skip the private-flag checks.
            composable(route = MainDestinationEnum.Live.route) {
                val setUrl = liveURL.value
                if (setUrl != null) {
                    LiveScreenComposable(
                        bottomPadding,
                        setUrl,
                        onNavigateToArticle = { url ->
                            navController.navigate(ArticleDetailRoute.from(PromoNavArg.fromUrl(url)))
                        },
                        onFeaturedClick = { promo, headline ->
                            validateContentToOpenPromo(context, modalLoginState, videoHandler, navController, promo, "En Vivo", headline)
                        }
                    )
                } else {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) { CircularProgressIndicator() }
                }
            }

            // The three Results callbacks differ only in initialTab. Each opens a
            // ResultsDetailRoute only when section.viewAllUrl is non-blank; otherwise the tap does
            // nothing. All three pass viewAllUrl as the route url, and the calendar and stats URLs
            // travel in the payload.
            composable(route = MainDestinationEnum.Results.route) {
                ResultsRouteComposable(
                    bottomPadding = bottomPadding,
                    onOpenMatchDetail = { url ->
                        navController.navigate(ArticleDetailRoute.from(PromoNavArg.fromUrl(url)))
                    },
                    onOpenViewMore = { section ->
                        section.viewAllUrl?.takeIf { it.isNotBlank() }?.let { url ->
                            navController.navigate(
                                ResultsDetailRoute.from(
                                    url = url,
                                    payload = ResultsDetailNavPayload(
                                        title = section.title,
                                        viewAllUrl = section.viewAllUrl,
                                        calendarUrl = section.calendarUrl,
                                        statsUrl = section.statsUrl,
                                        statsLabel = section.statsLabel,
                                        initialTab = ResultsDetailTab.RESULTS
                                    )
                                )
                            )
                        }
                    },
                    onOpenCalendarDetail = { section ->
                        section.viewAllUrl?.takeIf { it.isNotBlank() }?.let { url ->
                            navController.navigate(
                                ResultsDetailRoute.from(
                                    url = url,
                                    payload = ResultsDetailNavPayload(
                                        title = section.title,
                                        viewAllUrl = section.viewAllUrl,
                                        calendarUrl = section.calendarUrl,
                                        statsUrl = section.statsUrl,
                                        statsLabel = section.statsLabel,
                                        initialTab = ResultsDetailTab.CALENDAR
                                    )
                                )
                            )
                        }
                    },
                    onOpenStatsDetail = { section ->
                        section.viewAllUrl?.takeIf { it.isNotBlank() }?.let { url ->
                            navController.navigate(
                                ResultsDetailRoute.from(
                                    url = url,
                                    payload = ResultsDetailNavPayload(
                                        title = section.title,
                                        viewAllUrl = section.viewAllUrl,
                                        calendarUrl = section.calendarUrl,
                                        statsUrl = section.statsUrl,
                                        statsLabel = section.statsLabel,
                                        initialTab = ResultsDetailTab.STATS
                                    )
                                )
                            )
                        }
                    }
                )
            }

            // Detail variant of the same screen, driven by entryUrlOverride and the decoded
            // payload. Its callbacks push further detail entries on top, so each drill-down adds
            // one back step.
            composable<ResultsDetailRoute> { backStackEntry ->
                val routeData = backStackEntry.toRoute<ResultsDetailRoute>()
                val payload = routeData.decodePayload()
                ResultsRouteComposable(
                    bottomPadding = bottomPadding,
                    entryUrlOverride = routeData.url,
                    isDetail = true,
                    detailPayload = payload,
                    onOpenMatchDetail = { url ->
                        navController.navigate(ArticleDetailRoute.from(PromoNavArg.fromUrl(url)))
                    },
                    onOpenViewMore = { section ->
                        section.viewAllUrl?.takeIf { it.isNotBlank() }?.let { url ->
                            navController.navigate(
                                ResultsDetailRoute.from(
                                    url = url,
                                    payload = ResultsDetailNavPayload(
                                        title = section.title,
                                        viewAllUrl = section.viewAllUrl,
                                        calendarUrl = section.calendarUrl,
                                        statsUrl = section.statsUrl,
                                        statsLabel = section.statsLabel,
                                        initialTab = ResultsDetailTab.RESULTS
                                    )
                                )
                            )
                        }
                    },
                    onOpenCalendarDetail = { section ->
                        section.viewAllUrl?.takeIf { it.isNotBlank() }?.let { url ->
                            navController.navigate(
                                ResultsDetailRoute.from(
                                    url = url,
                                    payload = ResultsDetailNavPayload(
                                        title = section.title,
                                        viewAllUrl = section.viewAllUrl,
                                        calendarUrl = section.calendarUrl,
                                        statsUrl = section.statsUrl,
                                        statsLabel = section.statsLabel,
                                        initialTab = ResultsDetailTab.CALENDAR
                                    )
                                )
                            )
                        }
                    },
                    onOpenStatsDetail = { section ->
                        section.viewAllUrl?.takeIf { it.isNotBlank() }?.let { url ->
                            navController.navigate(
                                ResultsDetailRoute.from(
                                    url = url,
                                    payload = ResultsDetailNavPayload(
                                        title = section.title,
                                        viewAllUrl = section.viewAllUrl,
                                        calendarUrl = section.calendarUrl,
                                        statsUrl = section.statsUrl,
                                        statsLabel = section.statsLabel,
                                        initialTab = ResultsDetailTab.STATS
                                    )
                                )
                            )
                        }
                    }
                )
            }

            // Web destination for article bodies. linkPermanente here is whatever the caller put
            // in the nav arg; for promos opened through openContentFromPromo, that is the body
            // value. Empty fields fall back before tracking: title to linkPermanente, section and
            // site to fixed names, and a missing headline to "not-set".
            composable<WebResultsRoute> { backStackEntry ->
                val webRoute = backStackEntry.toRoute<WebResultsRoute>()
                val promo = webRoute.decodePromo()
                val contentTitle = promo.title.ifEmpty { promo.linkPermanente }
                val normalizedSection = promo.section.ifEmpty { "Deportes" }
                val normalizedSite = promo.site.ifEmpty { "Azteca Deportes" }
                val restrictedType = RestrictedType.fromValue(promo.isRestricted)
                val articleHeadline = webRoute.headline ?: "not-set"
                // Tracking uses contentTitle for videoId, screenName and videoTitle alike.
                // TrackTabScreen is a composable call, so it runs as part of this destination's
                // composition.
                MetricsUtils.TrackTabScreen(
                    contextMode = MetricsContentContext(
                        videoId = contentTitle,
                        section = normalizedSection,
                        screenName = contentTitle,
                        channel = normalizedSite,
                        subsection = normalizedSection,
                        isRestricted = restrictedType,
                        videoTitle = contentTitle,
                        contentType = promo.contentType,
                        playlist = articleHeadline
                    )
                )
                WebViewComposable(
                    url = promo.linkPermanente,
                    modifier = Modifier.padding(bottom = bottomPadding)
                )
            }

            // Favorites uses its own screen label and forwards the tapped block's name as the
            // headline. A logged-in user is sent to user info through onNavigate.
            composable(route = MainDestinationEnum.Favorites.route) {
                FavoritesScreenComposable("Favoritos", bottomPadding,
                    onUserIsLoggedIn = { onNavigate(MainDestinationEnum.User_Info) },
                    onFeaturedClick = { promo, currentScreen ->
                        validateContentToOpenPromo(context, modalLoginState, videoHandler, navController, promo, "Favoritos", currentScreen)
                    })
            }

            composable(route = MainDestinationEnum.User_Info.route) {
                // Sport taps open country selection with the item and its id, where a null id
                // becomes an empty string. Account deletion does the same tracking and logout as
                // logout, but leaves the route change to onNavigate(Home).
                UserDataComposable(
                    bottomPadding,
                    onSportClick = { customContentDetails ->
                        navController.navigate(
                            CountrySportSelectionRoute.from(
                                customContentDetails,
                                customContentDetails.id ?: ""
                            )
                        )
                    },
                    onRelatedAppsClick = {
                        navController.navigate(
                            MainDestinationEnum.RelatedApps.route
                        )
                    },
                    onUpdateClick = { navController.navigate(MainDestinationEnum.Update.route) },
                    onPolicyClick = { navController.navigate(MainDestinationEnum.Policy.route) },
                    onLogOutClick = {
                        DependencyProvider.provideMediarithmicsTracker().trackLogout(authViewModel.im)
                        authViewModel.logOutSession(context)
                        navController.navigate(MainDestinationEnum.Home.route) {
                            // Logout tracks with authViewModel.im before logOutSession runs. It
                            // then reopens Home with Home and everything above it popped, so back
                            // does not lead to the account screens.
                            popUpTo(MainDestinationEnum.Home.route) { inclusive = true }
                            // Keeps Home from being stacked twice if it is already on top when
                            // this navigation runs.
                            launchSingleTop = true
                        }
                    },
                    onDeleteAccount = {
                        DependencyProvider.provideMediarithmicsTracker().trackLogout(authViewModel.im)
                        authViewModel.logOutSession(context); onNavigate(MainDestinationEnum.Home)
                    },
                )
            }

            composable(route = MainDestinationEnum.User_Login.route) {
                UserSignInFullScreenComposable(
                    bottomPadding = bottomPadding,
                    onCompleteGoogleSignInAction = {
                        navController.navigate(MainDestinationEnum.User_Info.route) {
                            // After Google sign-in the login entry is popped, so back from user
                            // info skips the login screen.
                            popUpTo(MainDestinationEnum.User_Login.route) { inclusive = true }
                        }
                    },
                    onPrivacyPolicyClick = { navController.navigate(MainDestinationEnum.Policy.route) },
                    onSupportLinkClick = { navController.navigate(MainDestinationEnum.EmailSupport.route) },
                    authProvider = GoogleAuthProvider(context, authViewModel)
                )
            }

            // Related apps: a fixed list of three entries is handed to loadRelatedApps along with
            // both state holders. The screen shows a spinner while isLoading.value is true and the
            // list once it turns false.
            composable(route = MainDestinationEnum.RelatedApps.route) {
                val apps = listOf(
                    AppInfo(
                        title = "TV Azteca En Vivo",
                        packageName = "com.galneria.live",
                        image = "https://play-lh.googleusercontent.com/tssOlmjJPLVEeURc7RLY5gNB5L6u7kwhXlVSXUqIfnPdrJuLJ4qlxBbMeGVat0J5xvT4Brd9JQJQK5opVWbsfg=w480-h960-rw"

                    ),
                    AppInfo(
                        packageName = "com.lannolor.adn40",
                        title = "adn Noticias",
                        image = "https://play-lh.googleusercontent.com/nA83fu06qqqksTIRVZxvqmpqlbtVXMmaFHEzl4LFA2fUk6pWT3nG5vUtuj8RYuRp6M8=w480-h960-rw"
                    ),
                    AppInfo(
                        packageName = "com.lannolor.azteca",
                        title = "Azteca Noticias",
                        image = "https://play-lh.googleusercontent.com/ZC9rwyf8UmoaSFWLBPcRWJmtNBobLBMf4PHAsRQZ7v_eHBiiCiIwt4HAQQNbNew_sXz-f_j0TB70UTw9gBaIFQ=w480-h960-rw"
                    )
                )

                val relatedAppsData = remember { mutableStateOf<List<RelatedAppData>>(emptyList()) }
                val isLoading = remember { mutableStateOf(true) }

                // The Unit key starts the load once when the destination enters composition, not
                // on every recomposition.
                LaunchedEffect(Unit) {
                    loadRelatedApps(apps, isLoading, context, relatedAppsData)
                }

                if (isLoading.value) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                } else {
                    RelatedAppsScreenComposable(relatedAppsData.value, bottomPadding)
                }
            }


            composable(route = MainDestinationEnum.Update.route) {
                UpdateRouteComposable(bottomPadding)
            }

            composable(route = MainDestinationEnum.Policy.route) {
                PolicyScreenComposable(
                    bottomPadding = bottomPadding,
                    url = "https://www.media-portal.example/politicas.html"
                )
            }

            // Support reuses the policy screen, with the link read from remote config each time
            // this destination composes; a missing value is passed on as empty.
            composable(route = MainDestinationEnum.EmailSupport.route) {
                val tvaSupportEmail = DependencyProvider.provideRemoteConfigFetch().remoteConfigData.value?.emailSupportLink.orEmpty()
                PolicyScreenComposable(
                    bottomPadding = bottomPadding,
                    url = tvaSupportEmail
                )
            }

            // The sports list and the selected id are decoded from the typed route that the
            // account screen built.
            composable<CountrySportSelectionRoute> { backStackEntry ->
                val route = backStackEntry.toRoute<CountrySportSelectionRoute>()
                CountrySelectionScreenComposable(
                    route.decodeSports(),
                    route.idSelected,
                    bottomPadding
                )
            }

            composable(route = MainDestinationEnum.Search.route) {
                // The repository is remembered, and the view model comes from this entry's store
                // through the factory, so both outlive recompositions of Search.
                val repository = remember { SearchLandingRepository(DependencyProvider.provideRemoteConfigFetch()) }
                val searchViewModel: SearchLandingViewModel =
                    viewModel(factory = SearchLandingViewModelFactory(repository))
                // Submitting a query pushes SearchResultsRoute with it, and featured taps use the
                // search screen label.
                SearchScreenRoute(
                    bottomPadding = bottomPadding,
                    onSearch = { query ->
                        navController.navigate(SearchResultsRoute(query))
                    },
                    onFeaturedClick = { promo, currentScreen ->
                        validateContentToOpenPromo(context, modalLoginState, videoHandler, navController, promo, "Buscar", currentScreen)
                    },
                    viewModel = searchViewModel,
                    onIsUserRequired = {}
                )
            }

            // The query arrives in the typed route and seeds the results screen. Taps use the same
            // search label as the landing page.
            composable<SearchResultsRoute> { backStackEntry ->
                val query = backStackEntry.toRoute<SearchResultsRoute>().query
                SearchResultScreenComposable(
                    bottomPadding = bottomPadding,
                    initialQuery = query,
                    onBack = { navController.popBackStack() },
                    onFeaturedClick = { promo, currentScreen ->
                        validateContentToOpenPromo(context, modalLoginState, videoHandler, navController, promo, "Buscar", currentScreen)
                    }
                )
            }
        }
    }

    // The four transitions apply to every destination, because no composable sets its own.
    NavHost(
        navController = navController,
        startDestination = selectedDestination,
        enterTransition = enterTransition,
        exitTransition = exitTransition,
        popEnterTransition = popEnterTransition,
        popExitTransition = popExitTransition,
        builder = builder
    )
}
