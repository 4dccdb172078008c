/*
 * Turns content, login and feedback-form interactions into analytics events, and writes detailed
 * Logcat traces for each one from a single shared object that holds mutable state. Screen views
 * come either from the TrackTabScreen composable, which sends once per distinct
 * MetricsContentContext key, or from the imperative trackScreenView. Both resolve the screen name,
 * map the restriction flag and pass the values to an AnalyticsManager built from AnalyticsLocator.
 * Login events follow a banner-then-terminal order: trackLoginBanner opens a banner and stores its
 * display context, then trackLoginSuccess, trackLoginError or trackLoginCancel use that context as
 * fallbacks and clear it. The pd_show, pd_close and pd_send events go straight to
 * FirebaseAnalytics, need initFirebase first, and likewise reuse what trackQuestionsShow stored.
 */
package com.cyvirix.deportes.analytics

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import com.galneria.data.local.Promos
import com.google.firebase.analytics.FirebaseAnalytics
import com.lannolor.azteca.analytics.core.AnalyticsLocator
import com.lannolor.azteca.analytics.core.analytics.AnalyticsManager
import com.lannolor.azteca.analytics.core.model.events.login.LoginBannerEvent
import com.lannolor.azteca.analytics.core.model.events.login.LoginCancelEvent
import com.lannolor.azteca.analytics.core.model.events.login.LoginErrorEvent
import com.lannolor.azteca.analytics.core.model.events.login.LoginSuccessEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

object MetricsUtils {
    /**
     * Every Log call in this object uses this tag, so filtering Logcat on it shows the screen-view
     * boxes, login traces and pd_* traces together.
     */
    private const val TAG = "MetricsCompose"

    /**
     * Stays null until initFirebase runs. Only the pd_* methods read it; the screen-view and login
     * paths go through AnalyticsLocator instead.
     */
    @Volatile
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Enables native Firebase Analytics events. Without this, pd_show/pd_close/pd_send
     * only log a warning.
     */
    fun initFirebase(fa: FirebaseAnalytics) {
        firebaseAnalytics = fa
    }

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
     * threads. The result is local wall-clock time with milliseconds, for example "14:03:07.125",
     * and is used only inside log text.
     */
    private fun fmtTs(): String =
        SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date())

    /**
     * Walks the current thread's stack from the innermost frame outward. It keeps only classes
     * whose names contain one of the two app package substrings, drops frames from this object and
     * its tag name, and keeps at most 7 frames. Each frame is formatted as SimpleClass.method:line
     * and joined with arrows. When no frame passes the filter, the fixed fallback text is
     * returned, so the log field is never empty.
     */
    private fun userStackFrames(): String =
        Thread.currentThread().stackTrace
            .filter { el ->
                val c = el.className
                (c.contains("cyvirix") || c.contains("azteca")) &&
                !c.contains("MetricsUtils") && !c.contains("MetricsCompose")
            }
            .take(7)
            .joinToString(" ← ") { el ->
                "${el.className.substringAfterLast('.')}.${el.methodName}:${el.lineNumber}"
            }
            .ifEmpty { "(compose runtime — no user frames)" }

    /**
     * Creates a [MetricsContentContext] from a [Promos].
     *
     * @param screenName Screen / tab name.
     * @param promo      Promo object (may be null).
     * @param headline   Optional headline — used as `playlist`.
     */
    fun extractContextFromPromo(
        screenName: String,
        promo: Promos?,
        headline: String? = null
    ): MetricsContentContext {
        // A null promo, a null section and an empty section all fall back to "home". The title
        // falls back to an empty string, not null.
        val section = promo?.section?.takeIf { it.isNotEmpty() } ?: "home"
        val title = promo?.title?.takeIf { it.isNotEmpty() } ?: ""
        // Unlike title, a missing or empty videoAssetId becomes null, so downstream logs show
        // 'null' rather than ''.
        val videoId = promo?.mainMedia?.videoAssetId?.takeIf { it.isNotEmpty() }

        val rawRestricted = promo?.isRestricted
        // Only a null isRestricted defaults to FALSE. Any non-null value is passed to
        // RestrictedType.fromValue, and that function decides the result.
        val isRestricted = rawRestricted?.let { RestrictedType.fromValue(it) } ?: RestrictedType.FALSE

        // Playlist: provided headline, or "not-set"
        val playlist = headline?.takeIf { it.isNotEmpty() } ?: "not-set"

        Log.d(TAG, "[METRICS] extractContextFromPromo | screen=$screenName | headline='$headline' | playlist='$playlist'")

        // The arguments are positional, so their order must match the MetricsContentContext
        // constructor; section and title are each passed twice. Worked example: with a null promo
        // and a null headline, the values are section "home", title "", the fixed default site
        // string, videoId null, restriction FALSE, no firebaseEvent, no title or headline, no
        // contentType, and playlist "not-set". If the headline is "Liga", the title slot falls
        // back to "Liga" and playlist also becomes "Liga".
        return MetricsContentContext(
            screenName,
            section,
            title,
            promo?.site?.takeIf { it.isNotEmpty() } ?: "Azteca Deportes",
            section,
            title,
            videoId,
            isRestricted,
            promo?.firebaseEvent?.takeIf { it.isNotEmpty() },
            promo?.title?.takeIf { it.isNotEmpty() } ?: headline?.takeIf { it.isNotEmpty() },
            promo?.contentType?.takeIf { it.isNotEmpty() },
            playlist
        )
    }

    @Composable
    fun TrackTabScreen(contextMode: MetricsContentContext) {
        // Keyed on the whole context object. The block runs when the composable enters composition
        // and again whenever a context that is not equal replaces it; onDispose runs before each
        // rerun and when the composable leaves. Recompositions with an equal context send nothing.
        DisposableEffect(contextMode) {
            // The counter is shared with the imperative trackScreenView, so the numbers from both
            // paths interleave in one sequence. The number is taken before the ready check, so a
            // skipped event still uses up a number.
            val eventNo = screenViewEventCounter.incrementAndGet()
            // firebaseScreen takes priority when it is non-null; otherwise the raw screenName is
            // the name sent.
            val resolvedScreen = contextMode.firebaseScreen ?: contextMode.screenName
            val ts = fmtTs()
            val thread = Thread.currentThread().name
            val callstack = userStackFrames()

            // ── LOG 1: AL ENTRAR AL COMPOSABLE ────────────────────────────
            Log.d(TAG, buildString {
                append("\n")
                append("╔══ SCREEN_VIEW #$eventNo [COMPOSABLE / DisposableEffect ENTER] ══════════════════\n")
                append("║  firebase_screen  : '${contextMode.firebaseScreen ?: "(null — usando screenName)"}'\n")
                append("║  screenName (raw) : '${contextMode.screenName}'\n")
                append("║  ── resolved send : '$resolvedScreen'  ◄─── esto va a Firebase\n")
                append("║  section          : '${contextMode.section}'\n")
                append("║  subsection       : '${contextMode.subsection.ifEmpty { "(vacío)" }}'\n")
                append("║  channel          : '${contextMode.channel}'\n")
                append("║  program          : '${contextMode.program}'\n")
                append("║  videoTitle        : '${contextMode.videoTitle}'\n")
                append("║  videoId           : '${contextMode.videoId}'\n")
                append("║  firebaseEvent     : '${contextMode.firebaseEvent}'\n")
                append("║  contentType       : '${contextMode.contentType}'\n")
                // The "Firebase recibe" value repeats the mapping applied below: NOT_SET is sent
                // as the string "false", and every other RestrictedType is sent as its value.
                append("║  isRestricted      : '${contextMode.isRestricted}' → Firebase recibe: '${if (contextMode.isRestricted != RestrictedType.NOT_SET) contextMode.isRestricted.value else "false"}'\n")
                append("║  analyticsReady    : ${AnalyticsLocator.ready}\n")
                append("║  thread            : $thread\n")
                append("║  ts                : $ts\n")
                append("║  callstack         : $callstack")
                append("\n╚══════════════════════════════════════════════════════════════════════════")
            }.toString())

            // Only the send path is inside the try. An exception from building the manager or
            // tracking is logged and swallowed, so it never reaches the composition.
            try {
                // When analytics is not ready, the event is dropped and not retried. Another
                // attempt happens only if the key changes or the composable is composed again.
                if (AnalyticsLocator.ready) {
                    // A new AnalyticsManager is built for each event from the agent and session
                    // provider held by AnalyticsLocator; no manager is cached here.
                    val analyticsManager = AnalyticsManager(
                        agent = AnalyticsLocator.agent,
                        sessionProvider = AnalyticsLocator.sessionProvider
                    )
                    // For example, NOT_SET gives "false", while FALSE or any other constant gives
                    // its own value string.
                    val restricted = if (contextMode.isRestricted != RestrictedType.NOT_SET)
                        contextMode.isRestricted.value else "false"

                    // Solo incluir subsection en el SCREEN_VIEW si también vamos a enviar videoTitle
                    val sub = contextMode.subsection
                    // A subsection is sent only when it is non-empty and videoTitle is non-null.
                    // For example, subsection "futbol" with videoTitle null sends null, and
                    // "futbol" with videoTitle "Gol" sends "futbol".
                    val safeSub = if (sub.isEmpty() || contextMode.videoTitle == null) null else sub

                    // Log playlist before mapping to the agent
                    val resolvedPlaylist = contextMode.playlist
                    Log.d(TAG, "[METRICS] TrackTabScreen → playlistTitle='$resolvedPlaylist' | screen='$resolvedScreen' | videoTitle='${contextMode.videoTitle}'")

                    // screenClass is always the constant "ComposeScreen". The playlist goes
                    // through unchanged, including "not-set" when extractContextFromPromo had no
                    // headline.
                    analyticsManager.trackScreenView(
                        screenName = resolvedScreen,
                        screenClass = "ComposeScreen",
                        section = contextMode.section,
                        subsection = safeSub,
                        channel = contextMode.channel,
                        program = contextMode.program,
                        videoTitle = contextMode.videoTitle,
                        videoId = contextMode.videoId,
                        isRestricted = restricted,
                        playlistTitle = resolvedPlaylist
                    )
                    Log.d(TAG, "✅ SCREEN_VIEW #$eventNo ENVIADO → screen='$resolvedScreen' | playlist='$resolvedPlaylist' | section='${contextMode.section}'")
                } else {
                    Log.w(TAG, "⚠️ SCREEN_VIEW #$eventNo OMITIDO — AnalyticsLocator no está listo aún")
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ SCREEN_VIEW #$eventNo ERROR en TrackTabScreen", e)
            }

            // Leaving the screen only writes a log line; no analytics event is sent on exit.
            onDispose {
                // ── LOG 2: AL SALIR DEL COMPOSABLE ────────────────────────
                Log.d(TAG, "⏹️ SCREEN_VIEW #$eventNo [EXIT] — saliendo de screen='$resolvedScreen' (dispose por key change o composable removido)")
            }
        }
    }

    // Tracks whether a login_banner event is currently "open" (awaiting a terminal event).
    @Volatile
    private var hasOpenLoginBanner = false
    /**
     * Holds the elapsedRealtime value captured when the current banner opened. Error and cancel
     * compare it with terminalEventSentForBannerId so that one banner produces at most one of
     * those events.
     */
    @Volatile
    private var openLoginBannerId: Long? = null
    /**
     * Reset to null by each new banner, and set to the open banner's id once login_error or
     * login_cancel has been emitted for it.
     */
    @Volatile
    private var terminalEventSentForBannerId: Long? = null
    /**
     * Monotonic time (elapsedRealtime) of the last terminal login event. It is not cleared when a
     * new banner opens, so the dedupe window below also covers a banner opened right after a
     * terminal event.
     */
    @Volatile
    private var lastLoginTerminalEventTimestampMs = 0L
    /**
     * Error and cancel events that arrive less than 1500 ms after the previous terminal event are
     * dropped.
     */
    private const val LOGIN_TERMINAL_DEDUPE_WINDOW_MS = 1500L
    /**
     * Starts at 0, so the first screen view logged is #1. An AtomicInteger keeps the numbers
     * distinct across threads.
     */
    private val screenViewEventCounter = AtomicInteger(0)

    /**
     * Tracks when the login/authentication banner is displayed to the user.
     *
     * @param isMandatory True if the login is mandatory to view content, false if user can skip
     * @param isModal True if the banner is shown as a modal (false = full screen)
     * @param screenName Optional screen name
     * @param section Optional section
     * @param subsection Optional subsection
     * @param channel Optional channel
     * @param program Optional program
     * @param videoTitle Optional video title that triggered the login requirement
     * @param videoId Optional video id that triggered the login requirement
     * @param isRestricted Restriction value
     */
    fun trackLoginBanner(
        isMandatory: Boolean,
        isModal: Boolean = false,
        screenName: String? = "AuthActivity",
        section: String? = null,
        subsection: String? = null,
        channel: String? = null,
        program: String? = null,
        videoTitle: String? = null,
        videoId: String? = null,
        isRestricted: String = "false",
        playlistTitle: String? = null
    ) {
        try {
            // When analytics is not ready, none of the banner state is stored. Because of that, a
            // later error or cancel finds no open banner and is ignored.
            if (AnalyticsLocator.ready) {
                val bannerType = if (isModal) "modal" else "full"

                // Screen and section context on the session provider change only when non-empty
                // values are given. The subsection defaults to an empty string when it is null.
                if (!screenName.isNullOrEmpty()) {
                    AnalyticsLocator.sessionProvider.setScreenContext(screenName, "AuthActivity")
                }
                if (!section.isNullOrEmpty()) {
                    AnalyticsLocator.sessionProvider.setSectionContext(section, subsection ?: "")
                }

                // elapsedRealtime is monotonic and does not follow wall-clock changes. Each banner
                // opened at a different millisecond therefore gets a different id.
                val bannerId = SystemClock.elapsedRealtime()
                // Opening a banner must happen before any terminal event for that banner. Clearing
                // terminalEventSentForBannerId re-enables error and cancel for this new id.
                hasOpenLoginBanner = true
                openLoginBannerId = bannerId
                terminalEventSentForBannerId = null
                // These stored values become the fallbacks that the success, error and cancel
                // events use for any parameter their callers leave null.
                currentIsRestricted = isRestricted
                currentLoginBannerType = bannerType
                currentLoginBannerScreenName = screenName
                currentLoginBannerSection = section
                currentLoginBannerSubsection = subsection
                currentLoginBannerVideoTitle = videoTitle
                currentLoginBannerVideoId = videoId
                currentLoginBannerChannel = channel
                currentLoginBannerProgram = program
                // An empty playlist is stored as null, so the terminal events later fall through
                // to their own handling of a missing playlist.
                currentLoginBannerPlaylist = playlistTitle?.takeIf { it.isNotEmpty() }

                val event = LoginBannerEvent(
                    loginBannerType = bannerType,
                    _ts = System.currentTimeMillis(),
                    _sessionId = AnalyticsLocator.sessionProvider.sessionId,
                    _isRestricted = isRestricted
                ).apply {
                    this.screenName = screenName
                    this.section = section
                    this.subsection = subsection
                    // The event gets the fixed default channel when none is given, but the stored
                    // channel stays null. Terminal events apply the same default again on their
                    // own.
                    this.channel = channel ?: "Azteca Deportes"
                    this.program = program
                    this.videoTitle = videoTitle
                    this.videoId = videoId
                    this.playlistTitle = playlistTitle?.takeIf { it.isNotEmpty() } ?: currentLoginBannerPlaylist
                }

                // The event is emitted only after all banner state is stored. If emit throws, the
                // banner stays open for the terminal events.
                AnalyticsLocator.agent.emit(event)
                // isMandatory only appears in this log line; it is not put on the event.
                Log.d(TAG, "🔔 LoginBanner tracked: type=$bannerType, mandatory=$isMandatory, restricted=$isRestricted")
            } else {
                Log.w(TAG, "⚠️ Analytics Core no está inicializado")
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error tracking LoginBanner", e)
        }
    }

    // Keep the last tracked restricted value so LoginSuccess can use it
    @Volatile
    private var currentIsRestricted: String = "false"
    // Display context from the login_banner event so terminal events stay consistent with it.
    @Volatile
    private var currentLoginBannerType: String = "full"
    /**
     * Each of these holds the value passed to the last trackLoginBanner call. The three terminal
     * methods reset them to null after emitting, while currentLoginBannerType keeps its last
     * value.
     */
    @Volatile
    private var currentLoginBannerScreenName: String? = null
    @Volatile
    private var currentLoginBannerSection: String? = null
    @Volatile
    private var currentLoginBannerSubsection: String? = null
    @Volatile
    private var currentLoginBannerVideoTitle: String? = null
    @Volatile
    private var currentLoginBannerVideoId: String? = null
    @Volatile
    private var currentLoginBannerChannel: String? = null
    @Volatile
    private var currentLoginBannerProgram: String? = null
    @Volatile
    private var currentLoginBannerPlaylist: String? = null

    /**
     * Tracks successful login/registration.
     *
     * @param provider Provider used: "google", "facebook", "twitter", "apple"; anything else counts as "Correo"
     * @param isNewUser True if this is a new registration, false if existing user login
     * @param isModal True if the login was from a modal
     * @param screenName Optional screen name
     * @param section Optional section
     * @param channel Optional channel
     * @param program Optional program
     */
    fun trackLoginSuccess(
        provider: String,
        isNewUser: Boolean,
        isModal: Boolean? = null,
        screenName: String? = null,
        section: String? = null,
        subsection: String? = null,
        channel: String? = null,
        program: String? = null,
        videoTitle: String? = null,
        videoId: String? = null,
        playlist: String? = null
    ) {
        try {
            if (AnalyticsLocator.ready) {
                // Normalize and map provider name (case-insensitive)
                val normalizedProvider = provider.lowercase().trim()
                // The input is lowercased and trimmed before matching. For example, "
                // GoogleAndroid " becomes "googleandroid", which maps to "Google", and an unknown
                // value such as "email" maps to "Correo".
                val loginSource = when (normalizedProvider) {
                    "native", "nativo" -> "Correo"
                    "google", "googleandroid" -> "Google"
                    "facebook" -> "Facebook"
                    "twitter" -> "Twitter"
                    "apple" -> "Apple"
                    else -> "Correo"
                }

                // An explicit flag wins. When the flag is null, the type stored by the last
                // trackLoginBanner is used, and that type is never reset, so it can date from an
                // earlier banner.
                val bannerType = when (isModal) {
                    true -> "modal"
                    false -> "full"
                    null -> currentLoginBannerType
                }

                // A restriction of "false" is sent as null, and any other stored string is sent as
                // it is.
                val event = LoginSuccessEvent(
                    loginBannerType = bannerType,
                    loginSource = loginSource,
                    newUser = if (isNewUser) "true" else "false",
                    _ts = System.currentTimeMillis(),
                    _sessionId = AnalyticsLocator.sessionProvider.sessionId,
                    _isRestricted = currentIsRestricted.takeIf { it != "false" }
                ).apply {
                    // Each field uses the caller's value first, then the stored banner value, then
                    // a default where one exists; for example screenName falls back to "Home".
                    this.screenName = screenName ?: currentLoginBannerScreenName ?: "Home"
                    this.section = section ?: currentLoginBannerSection
                    this.subsection = subsection ?: currentLoginBannerSubsection
                    this.channel = channel ?: currentLoginBannerChannel ?: "Azteca Deportes"
                    this.program = program ?: currentLoginBannerProgram
                    this.videoTitle = videoTitle ?: currentLoginBannerVideoTitle
                    this.videoId = videoId ?: currentLoginBannerVideoId
                    this.playlistTitle = playlist?.takeIf { it.isNotEmpty() } ?: currentLoginBannerPlaylist
                }

                AnalyticsLocator.agent.emit(event)
                Log.d(
                    TAG,
                    "✅ LoginSuccess tracked: source=$loginSource, newUser=$isNewUser, IM=${AnalyticsLocator.sessionProvider.im}, screen=${event.screenName}, section=${event.section}, videoTitle=${event.videoTitle}, videoId=${event.videoId}, playlist=${event.playlistTitle}"
                )

                // Success does not check for an open banner or the dedupe window before emitting.
                // It does close the banner and stamp the terminal time, so an error or cancel that
                // follows is ignored.
                hasOpenLoginBanner = false
                lastLoginTerminalEventTimestampMs = SystemClock.elapsedRealtime()
                currentIsRestricted = "false"
                currentLoginBannerScreenName = null
                currentLoginBannerSection = null
                currentLoginBannerSubsection = null
                currentLoginBannerVideoTitle = null
                currentLoginBannerVideoId = null
                currentLoginBannerChannel = null
                currentLoginBannerProgram = null
                currentLoginBannerPlaylist = null
            } else {
                Log.w(TAG, "⚠️ Analytics Core no está inicializado")
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error tracking LoginSuccess", e)
        }
    }

    /**
     * Tracks login error or failed authentication attempt.
     *
     * @param provider Provider used: "correo", "native", "nativo", "google", "facebook", "twitter", "apple"
     * @param isModal True if the login was from a modal
     * @param screenName Optional screen name
     * @param section Optional section
     * @param channel Optional channel
     * @param program Optional program
     */
    fun trackLoginError(
        provider: String,
        isModal: Boolean = false,
        screenName: String? = null,
        section: String? = null,
        subsection: String? = null,
        channel: String? = null,
        program: String? = null,
        videoTitle: String? = null,
        videoId: String? = null,
        playlist: String? = null
    ) {
        try {
            if (AnalyticsLocator.ready) {
                // The id is read once so that the checks and the final mark below all refer to the
                // same banner, even if another banner opens in the meantime.
                val bannerId = openLoginBannerId
                // Without an open banner from trackLoginBanner, the error is only logged and
                // dropped.
                if (!hasOpenLoginBanner || bannerId == null) {
                    Log.w(TAG, "⚠️ login_error ignorado: no hay login_banner pendiente")
                    return
                }
                // This banner has already produced an error or cancel, so a second terminal event
                // for it is silently dropped.
                if (terminalEventSentForBannerId == bannerId) {
                    return
                }
                val nowMs = SystemClock.elapsedRealtime()
                val elapsedSinceLastTerminal = nowMs - lastLoginTerminalEventTimestampMs
                // For example, if the last terminal event was at 10,000 ms and now is 10,900 ms,
                // then 900 falls in 0 until 1500 and the event is dropped. At 11,500 ms the
                // difference is 1500, which is outside the range, so the event goes through.
                if (elapsedSinceLastTerminal in 0 until LOGIN_TERMINAL_DEDUPE_WINDOW_MS) {
                    return
                }

                // Normalize and map provider name (case-insensitive)
                val normalizedProvider = provider.lowercase().trim()
                // Unlike success, "correo" is matched explicitly and an unknown provider becomes
                // "no-set" instead of "Correo".
                val loginSource = when (normalizedProvider) {
                    "correo", "native", "nativo" -> "Correo"
                    "google", "googleandroid" -> "Google"
                    "facebook" -> "Facebook"
                    "twitter" -> "Twitter"
                    "apple" -> "Apple"
                    else -> "no-set"
                }

                // The banner type comes only from the parameter, which defaults to false and
                // therefore "full"; the stored banner type is not consulted.
                val bannerType = if (isModal) "modal" else "full"
                // The arguments are positional, so their order must match the LoginErrorEvent
                // constructor. "login_error" is passed as a literal, and a restriction of "false"
                // is sent as null.
                val event = LoginErrorEvent(
                    bannerType,
                    loginSource,
                    System.currentTimeMillis(),
                    AnalyticsLocator.sessionProvider.sessionId,
                    "login_error",
                    currentIsRestricted.takeIf { it != "false" }
                ).apply {
                    // The fallbacks are the same as in success, except that the screen name
                    // defaults to "AuthActivity" instead of "Home".
                    this.screenName = screenName ?: currentLoginBannerScreenName ?: "AuthActivity"
                    this.section = section ?: currentLoginBannerSection
                    this.subsection = subsection ?: currentLoginBannerSubsection
                    this.channel = channel ?: currentLoginBannerChannel ?: "Azteca Deportes"
                    this.program = program ?: currentLoginBannerProgram
                    this.videoTitle = videoTitle ?: currentLoginBannerVideoTitle
                    this.videoId = videoId ?: currentLoginBannerVideoId
                    this.playlistTitle = playlist?.takeIf { it.isNotEmpty() } ?: currentLoginBannerPlaylist
                }
                AnalyticsLocator.agent.emit(event)
                Log.d(
                    TAG,
                    "❌ LoginError tracked: source=$loginSource, screen=${event.screenName}, section=${event.section}, videoTitle=${event.videoTitle}, videoId=${event.videoId}, playlist=${event.playlistTitle}"
                )

                // The banner is marked as terminated and closed, and the time is stamped, before
                // the stored context is cleared, so later duplicates are stopped by the guards
                // above.
                terminalEventSentForBannerId = bannerId
                hasOpenLoginBanner = false
                lastLoginTerminalEventTimestampMs = nowMs
                currentIsRestricted = "false"
                currentLoginBannerScreenName = null
                currentLoginBannerSection = null
                currentLoginBannerSubsection = null
                currentLoginBannerVideoTitle = null
                currentLoginBannerVideoId = null
                currentLoginBannerChannel = null
                currentLoginBannerProgram = null
                currentLoginBannerPlaylist = null
            } else {
                Log.w(TAG, "⚠️ Analytics Core no está inicializado")
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error tracking LoginError", e)
        }
    }

    /**
     * Mirrors trackLoginError: the same three guards in the same order (open banner, already
     * terminated, 1500 ms window), the same fallbacks to the stored banner context, and the same
     * reset afterwards. The difference is that there is no provider and the event is a
     * LoginCancelEvent.
     */
    fun trackLoginCancel(
        isModal: Boolean = false,
        screenName: String? = null,
        section: String? = null,
        subsection: String? = null,
        channel: String? = null,
        program: String? = null,
        videoTitle: String? = null,
        videoId: String? = null,
        playlist: String? = null
    ) {
        try {
            if (AnalyticsLocator.ready) {
                // The id is read once, as in trackLoginError, so that the guard and the final mark
                // use the same banner.
                val bannerId = openLoginBannerId
                if (!hasOpenLoginBanner || bannerId == null) {
                    Log.w(TAG, "⚠️ login_cancel ignorado: no hay login_banner pendiente")
                    return
                }
                if (terminalEventSentForBannerId == bannerId) {
                    return
                }
                val nowMs = SystemClock.elapsedRealtime()
                val elapsedSinceLastTerminal = nowMs - lastLoginTerminalEventTimestampMs
                // This dedupe window is shared with trackLoginError, so a cancel that comes within
                // 1500 ms of an error or a success is dropped.
                if (elapsedSinceLastTerminal in 0 until LOGIN_TERMINAL_DEDUPE_WINDOW_MS) {
                    return
                }

                val bannerType = if (isModal) "modal" else "full"
                val event = LoginCancelEvent(
                    loginBannerType = bannerType,
                    _ts = System.currentTimeMillis(),
                    _sessionId = AnalyticsLocator.sessionProvider.sessionId,
                    _isRestricted = currentIsRestricted.takeIf { it != "false" }
                ).apply {
                    this.screenName = screenName ?: currentLoginBannerScreenName ?: "AuthActivity"
                    this.section = section ?: currentLoginBannerSection
                    this.subsection = subsection ?: currentLoginBannerSubsection
                    this.channel = channel ?: currentLoginBannerChannel ?: "Azteca Deportes"
                    this.program = program ?: currentLoginBannerProgram
                    this.videoTitle = videoTitle ?: currentLoginBannerVideoTitle
                    this.videoId = videoId ?: currentLoginBannerVideoId
                    this.playlistTitle = playlist?.takeIf { it.isNotEmpty() } ?: currentLoginBannerPlaylist
                }
                AnalyticsLocator.agent.emit(event)
                Log.d(
                    TAG,
                    "🚫 LoginCancel tracked: bannerType=$bannerType, screen=${event.screenName}, section=${event.section}, videoTitle=${event.videoTitle}, videoId=${event.videoId}, playlist=${event.playlistTitle}"
                )

                // Setting terminalEventSentForBannerId here also stops a later error for the same
                // banner.
                terminalEventSentForBannerId = bannerId
                hasOpenLoginBanner = false
                lastLoginTerminalEventTimestampMs = nowMs
                currentIsRestricted = "false"
                currentLoginBannerScreenName = null
                currentLoginBannerSection = null
                currentLoginBannerSubsection = null
                currentLoginBannerVideoTitle = null
                currentLoginBannerVideoId = null
                currentLoginBannerChannel = null
                currentLoginBannerProgram = null
                currentLoginBannerPlaylist = null
            } else {
                Log.w(TAG, "⚠️ Analytics Core no está inicializado")
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error tracking LoginCancel", e)
        }
    }

    fun trackLogout() {
        try {
            Log.d(TAG, "Logout tracked")
        } catch (e: Exception) {
            Log.e(TAG, "Error tracking logout in MetricsUtils", e)
        }
    }

    /**
     * Tracks a screen view using a fully resolved [MetricsContentContext].
     * The context's firebaseScreen (or its screenName when null) is sent as the screen name.
     * Call this from imperative (non-Composable) code when the user enters a screen.
     */
    fun trackScreenView(context: MetricsContentContext) {
        // The number is taken before the ready check, so omitted events still use up a number in
        // the shared sequence.
        val eventNo = screenViewEventCounter.incrementAndGet()
        val resolvedScreen = context.firebaseScreen ?: context.screenName
        val ts = fmtTs()
        val thread = Thread.currentThread().name
        val callstack = userStackFrames()

        // Unlike TrackTabScreen, the ready check comes before the detailed box is logged. The
        // not-ready case logs a short warning box and returns.
        if (!AnalyticsLocator.ready) {
            Log.w(TAG, buildString {
                append("\n╔══ SCREEN_VIEW #$eventNo [IMPERATIVO / OMITIDO] ═════════════════════════════\n")
                append("║  screen='$resolvedScreen' | section='${context.section}'\n")
                append("║  RAZÓN: AnalyticsLocator no está listo\n")
                append("║  ts=$ts thread=$thread\n")
                append("╚══════════════════════════════════════════════════════════════════════════")
            })
            return
        }

        Log.d(TAG, buildString {
            append("\n")
            append("╔══ SCREEN_VIEW #$eventNo [IMPERATIVO / trackScreenView] ═════════════════\n")
            append("║  firebase_screen  : '${context.firebaseScreen ?: "(null — usando screenName)"}'\n")
            append("║  screenName (raw) : '${context.screenName}'\n")
            append("║  ── resolved send : '$resolvedScreen'  ◄─── esto va a Firebase\n")
            append("║  section          : '${context.section}'\n")
            append("║  subsection       : '${context.subsection.ifEmpty { "(vacío)" }}'\n")
            append("║  channel          : '${context.channel}'\n")
            append("║  videoTitle        : '${context.videoTitle}'\n")
            append("║  videoId           : '${context.videoId}'\n")
            append("║  isRestricted      : '${context.isRestricted}'\n")
            append("║  thread            : $thread\n")
            append("║  ts                : $ts\n")
            append("║  callstack         : $callstack")
            append("\n╚══════════════════════════════════════════════════════════════════════════")
        }.toString())

        // Failures while building the manager or sending the event are logged with the event
        // number and not rethrown.
        try {
            val analyticsManager = AnalyticsManager(
                agent = AnalyticsLocator.agent,
                sessionProvider = AnalyticsLocator.sessionProvider
            )
            // Uses the same mapping as the composable path: NOT_SET becomes "false", and anything
            // else sends its value.
            val restricted = if (context.isRestricted != RestrictedType.NOT_SET)
                context.isRestricted.value else "false"
            val sub = context.subsection
            // As in the composable, the subsection is kept only when it is non-empty and a
            // videoTitle is present.
            val safeSub = if (sub.isEmpty() || context.videoTitle == null) null else sub

            // Log playlist before mapping to the agent
            val resolvedPlaylist = context.playlist
            Log.d(TAG, "[METRICS] trackScreenView → playlistTitle='$resolvedPlaylist' | screen='$resolvedScreen' | videoTitle='${context.videoTitle}'")

            analyticsManager.trackScreenView(
                screenName = resolvedScreen,
                screenClass = "ComposeScreen",
                section = context.section,
                subsection = safeSub,
                channel = context.channel,
                program = context.program,
                videoTitle = context.videoTitle,
                videoId = context.videoId,
                isRestricted = restricted,
                playlistTitle = resolvedPlaylist
            )
            Log.d(TAG, "✅ SCREEN_VIEW #$eventNo ENVIADO [imperativo] → screen='$resolvedScreen' | playlist='$resolvedPlaylist' | section='${context.section}'")
        } catch (e: Exception) {
            Log.e(TAG, "❌ SCREEN_VIEW #$eventNo ERROR en trackScreenView", e)
        }
    }

    /**
     * Logs a video playback action to Logcat.
     *
     * @param action The action that triggered the tracking.
     * @param context The MetricsContentContext that holds the information for analytics.
     */
    fun trackVideoPlayback(action: String, context: MetricsContentContext) {
        // Only logs; no event is emitted. When firebaseEvent is null, "video_playback" is shown.
        val eventToLog = context.firebaseEvent ?: "video_playback"
        Log.d(TAG, "▶️ Video Tracked -> action: $action | Title: ${context.videoTitle} | Event: $eventToLog | Section: ${context.section}")
    }

    // Context captured at pd_show time so pd_close / pd_send can replay it
    // Display context applied to all questions events
    @Volatile private var currentQuestionsScreenName: String? = null
    /**
     * Written by trackQuestionsShow, read by trackQuestionsClose and trackQuestionsSend, and reset
     * by clearQuestionsContext.
     */
    @Volatile private var currentQuestionsSection: String? = null
    @Volatile private var currentQuestionsSubsection: String? = null
    @Volatile private var currentQuestionsVideoTitle: String? = null
    @Volatile private var currentQuestionsVideoId: String? = null
    /**
     * Starts as "false" and goes back to "false" after each close or send, so a bundle built
     * without a prior show still carries a string for isRestricted.
     */
    @Volatile private var currentQuestionsIsRestricted: String = "false"

    // Form-specific context
    @Volatile private var currentQuestionsFormTitle: String? = null
    @Volatile private var currentQuestionsFormId: String? = null
    /**
     * Stored as a nullable Int and turned into a string only when the bundle is built.
     */
    @Volatile private var currentQuestionsQuestionCount: Int? = null
    @Volatile private var currentQuestionsProgram: String? = null
    @Volatile private var currentQuestionsPlaylistTitle: String? = null

    /**
     * Fires the `pd_show` event and stores its context for the paired
     * [trackQuestionsClose] / [trackQuestionsSend] events.
     */
    fun trackQuestionsShow(
        screenName: String,
        section: String? = null,
        subsection: String? = null,
        videoTitle: String? = null,
        videoId: String? = null,
        isRestricted: String = "false",
        formTitle: String? = null,
        formId: String? = null,
        questionCount: Int? = null,
        program: String? = null,
        playlistTitle: String? = null
    ) {
        // When initFirebase has not run, the method returns before storing any context. A later
        // close or send then also returns early, because it checks the same field.
        val fa = firebaseAnalytics ?: run {
            Log.w(TAG, "⚠️ pd_show OMITIDO — firebaseAnalytics no inicializado")
            return
        }
        // Persist context for the paired pd_close / pd_send
        currentQuestionsScreenName = screenName
        currentQuestionsSection = section
        currentQuestionsSubsection = subsection
        currentQuestionsVideoTitle = videoTitle
        currentQuestionsVideoId = videoId
        currentQuestionsIsRestricted = isRestricted
        currentQuestionsFormTitle = formTitle
        currentQuestionsFormId = formId
        currentQuestionsQuestionCount = questionCount
        currentQuestionsProgram = program
        currentQuestionsPlaylistTitle = playlistTitle
        // The bundle is built from the parameters, which at this point equal the fields just
        // stored, so pd_show and a later pd_close or pd_send carry the same values.
        fa.logEvent("pd_show", buildQuestionsBundle(screenName, section, subsection, videoTitle, videoId, isRestricted, formTitle, formId, questionCount, program, playlistTitle))
        Log.d(TAG, "📋 pd_show ENVIADO → screen='$screenName' section='$section' formTitle='$formTitle' formId='$formId' questionCount=$questionCount videoTitle='$videoTitle'")
    }

    /**
     * Fires the `pd_close` event indicating the user dismissed the dialog.
     * Uses all context captured at [trackQuestionsShow] time.
     */
    fun trackQuestionsClose() {
        val fa = firebaseAnalytics ?: run {
            Log.w(TAG, "⚠️ pd_close OMITIDO — firebaseAnalytics no inicializado")
            return
        }
        // Built entirely from the stored fields. If no show came first, or the context was already
        // cleared, the values are the defaults: screen_name "", most other fields "not-set", and
        // isRestricted "false".
        fa.logEvent("pd_close", buildQuestionsBundle(currentQuestionsScreenName, currentQuestionsSection, currentQuestionsSubsection, currentQuestionsVideoTitle, currentQuestionsVideoId, currentQuestionsIsRestricted, currentQuestionsFormTitle, currentQuestionsFormId, currentQuestionsQuestionCount, currentQuestionsProgram, currentQuestionsPlaylistTitle))
        Log.d(TAG, "❌ pd_close ENVIADO → screen='$currentQuestionsScreenName' section='$currentQuestionsSection' videoTitle='$currentQuestionsVideoTitle' videoId='$currentQuestionsVideoId' formTitle='$currentQuestionsFormTitle'")
        // Clearing after each send means a second close, or a send after a close, reports default
        // values instead of the form's context.
        clearQuestionsContext()
    }

    /**
     * Fires the `pd_send` event indicating the user successfully submitted the form.
     * Uses all context captured at [trackQuestionsShow] time.
     */
    fun trackQuestionsSend() {
        val fa = firebaseAnalytics ?: run {
            Log.w(TAG, "⚠️ pd_send OMITIDO — firebaseAnalytics no inicializado")
            return
        }
        fa.logEvent("pd_send", buildQuestionsBundle(currentQuestionsScreenName, currentQuestionsSection, currentQuestionsSubsection, currentQuestionsVideoTitle, currentQuestionsVideoId, currentQuestionsIsRestricted, currentQuestionsFormTitle, currentQuestionsFormId, currentQuestionsQuestionCount, currentQuestionsProgram, currentQuestionsPlaylistTitle))
        Log.d(TAG, "✅ pd_send ENVIADO → screen='$currentQuestionsScreenName' section='$currentQuestionsSection' videoTitle='$currentQuestionsVideoTitle' videoId='$currentQuestionsVideoId' formTitle='$currentQuestionsFormTitle'")
        // The same clear as in close, so only the first of close or send after a show carries that
        // show's context.
        clearQuestionsContext()
    }

    /**
     * Builds the Bundle shared by pd_show, pd_close and pd_send. Each value is stored as a String,
     * with a fixed default in place of any missing value.
     */
    private fun buildQuestionsBundle(
        screenName: String?,
        section: String?,
        subsection: String? = null,
        videoTitle: String?,
        videoId: String?,
        isRestricted: String?,
        formTitle: String?,
        formId: String?,
        questionCount: Int?,
        program: String? = null,
        playlistTitle: String? = null
    ) = Bundle().apply {
        // Standard GA4 params
        putString("screen_name", screenName ?: "")
        // Null section, video title, video id and playlist become "not-set", while a null screen
        // name becomes an empty string.
        putString("section", section ?: "not-set")
        putString("video_title", videoTitle ?: "not-set")
        putString("video_id", videoId ?: "not-set")
        // The channel is the fixed string "Deportes" for every pd_* event, whatever the caller
        // passed elsewhere.
        putString("channel", "Deportes")
        // program falls back to section and then to "not-set". For example, program null with
        // section "futbol" sends "futbol".
        putString("program", program ?: section ?: "not-set")
        // isRestricted is stored exactly as given, including null.
        putString("isRestricted", isRestricted)
        putString("playlist_title", playlistTitle ?: "not-set")

        // Session fields are added only when AnalyticsLocator is ready; otherwise the session_id,
        // IM, android_phone_aaid, country_code and login_status keys are absent from the bundle.
        if (AnalyticsLocator.ready) {
            val sp = AnalyticsLocator.sessionProvider
            putString("session_id", sp.sessionId)
            // Null or blank IM and advertising id values become "not-set". A null or blank country
            // becomes "MX", and login_status is "connected" or "anonymous".
            putString("IM", sp.im?.takeIf { it.isNotBlank() } ?: "not-set")
            putString("android_phone_aaid", sp.adid?.takeIf { it.isNotBlank() } ?: "not-set")
            putString("country_code", sp.countryCode?.takeIf { it.isNotBlank() } ?: "MX")
            putString("login_status", if (sp.isUserLoggedIn) "connected" else "anonymous")
        }

        // Form-specific params
        putString("form_title", formTitle.takeIf { !it.isNullOrEmpty() } ?: "not-set")
        putString("form_id", formId ?: "not-set")
        // For example, questionCount 5 is sent as the string "5", and null becomes "not-set".
        putString("question_count", questionCount?.toString() ?: "not-set")
    }

    /**
     * Restores every questions field to its initial value, with isRestricted going back to "false"
     * rather than null, which matches the declarations above.
     */
    private fun clearQuestionsContext() {
        currentQuestionsScreenName = null
        currentQuestionsSection = null
        currentQuestionsSubsection = null
        currentQuestionsVideoTitle = null
        currentQuestionsVideoId = null
        currentQuestionsIsRestricted = "false"
        currentQuestionsFormTitle = null
        currentQuestionsFormId = null
        currentQuestionsQuestionCount = null
        currentQuestionsProgram = null
        currentQuestionsPlaylistTitle = null
    }
}
