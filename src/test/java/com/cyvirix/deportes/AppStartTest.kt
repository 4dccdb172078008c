package com.cyvirix.deportes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.media3.ui.PlayerView
import com.cyvirix.ui.awaitTexts
import com.cyvirix.ui.awaitUi
import com.cyvirix.ui.click
import com.cyvirix.ui.composeRoot
import com.cyvirix.ui.findViews
import com.cyvirix.ui.nodes
import com.cyvirix.ui.texts
import com.cyvirix.video.VideoPlayerFragment
import com.galneria.auth.di.AuthViewModelProvider
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.firebase.analytics.FirebaseAnalytics
import com.lannolor.azteca.analytics.core.AnalyticsLocator
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendStandIn

/**
 * The app's start as its host does it: the backend and Remote Config stand-ins run on this machine
 * before the process starts, AppController is created, and AztecaDeportesStartActivity goes from
 * the splash through the force-update gate to the main screen with the home feed. It prints the
 * text the screen shows and writes a screenshot to the path it prints (the README's start command).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppController::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic fun startBackend() { backend = BackendStandIn().start() }

        @AfterClass @JvmStatic fun stopBackend() = backend.stop()
    }

    private lateinit var controller: ActivityController<AztecaDeportesStartActivity>

    private fun launch(activity: ActivityController<AztecaDeportesStartActivity>) = activity.also { controller = it }.setup().get()

    /**
     * The activity goes as it would when the app closes, so its collectors don't outlive the test,
     * and the main looper runs what that posts, frames included, before the next test starts.
     */
    @After fun closeActivity() {
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun startShowsTheSplashThenTheMainScreenWithTheHomeFeed() {
        val activity = launch(Robolectric.buildActivity(AztecaDeportesStartActivity::class.java))
        val root = activity.window.decorView
        val auth = AuthViewModelProvider.authViewModelInstance
        val activityLoginAction = auth.onLoginSuccessAction

        val texts = settle(root) { "Lo último" in it && auth.onLoginSuccessAction !== activityLoginAction }
        listOf("Lo último", "Gran final del futbol mexicano", "Inicio", "En vivo", "Resultados", "Favoritos", "Perfil")
            .forEach { assertTrue("$it not shown in $texts", it in texts) }

        // AppController built the analytics agent, and the activity's start-up work joined the
        // login callbacks to its session: a sign-in now reaches the session's IM.
        assertTrue(AnalyticsLocator.ready)
        val im = "u".repeat(24)
        auth.onLoginSuccessAction!!.invoke(im, "a@b.mx", "Ana")
        assertEquals(im, AnalyticsLocator.sessionProvider.im)

        println("Start screen text: $texts")
        val screenshot = File("target/app-start.png").absoluteFile
        Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
            .compress(Bitmap.CompressFormat.PNG, 100, screenshot.outputStream())
        println("Start screenshot: $screenshot")
    }

    @Test
    fun aNotificationTapStartsTheActivityWhichOpensTheNotificationsUrl() {
        val tap = Intent(RuntimeEnvironment.getApplication(), AztecaDeportesStartActivity::class.java)
            .putExtra("tipo", "url").putExtra("contenido", "https://a.mx/nota")
        val activity = launch(Robolectric.buildActivity(AztecaDeportesStartActivity::class.java, tap))

        val opened = awaitUi { generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW } }
        assertEquals("https://a.mx/nota", opened.dataString)
    }

    @Test
    fun aVideoPromoTapPlaysItsClipInTheStartActivitysPlayerWithItsAnalyticsAndBackClosesIt() {
        val activity = startAndTap("Resumen de la jornada de beisbol")
        val root = activity.window.decorView

        val media = awaitUi { root.findViews<PlayerView>().firstNotNullOfOrNull { it.player?.currentMediaItem } }
        assertEquals("${backend.base}/media/reel.wav", media.localConfiguration!!.uri.toString())
        assertTrue(activity.supportFragmentManager.fragments.any { it is VideoPlayerFragment })
        // A view is counted after 1.5 s of the clip's playback.
        val firebase = FirebaseAnalytics.getInstance(activity)
        awaitUi { firebase.loggedEvents.firstOrNull { it.name == "video_views" && it.params.getString("video_id") == "0123456789abcdef0123456a" } }

        // One back press closes the video and leaves the user on the home feed.
        activity.onBackPressedDispatcher.onBackPressed()
        awaitUi { activity.supportFragmentManager.fragments.none { it is VideoPlayerFragment }.takeIf { it } }
        assertFalse(activity.isFinishing)
        awaitTexts(root.composeRoot(), "Lo último", "Resumen de la jornada de beisbol")
    }

    @Test
    fun anArticlePromoTapOpensTheArticleWithItsBodyAndRelatedNotes() {
        val root = startAndTap("Gran final del futbol mexicano").window.decorView

        settle(root) { "Lo último" !in it }
        val body = awaitUi { root.findViews<WebView>().singleOrNull() }
        assertEquals("${backend.base}/notas/n1/cuerpo", shadowOf(body).lastLoadedUrl)
        // The related notes follow the body's 500dp placeholder, below the first screen.
        val article = root.composeRoot()
        article.nodes().first { SemanticsActions.ScrollToIndex in it.config }.config[SemanticsActions.ScrollToIndex].action!!(1)
        awaitTexts(article, "Toluca y Tigres, la previa")
    }

    @Test
    fun aSearchHitOpensItsNote() {
        val root = launch(Robolectric.buildActivity(AztecaDeportesStartActivity::class.java)).window.decorView
        settle(root) { "Lo último" in it }
        root.composeRoot().click("Buscar")
        settle(root) { "Búsquedas populares" in it }
        val search = root.composeRoot()
        search.nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString("futbol toluca"))
        awaitTexts(search, "futbol toluca")
        search.nodes().first { SemanticsActions.OnImeAction in it.config }.config[SemanticsActions.OnImeAction].action!!()

        // Only the hit that holds both words is listed.
        val hits = settle(root) { "Toluca campeón del futbol mexicano" in it }
        assertFalse("Tigres pierde la final de futbol" in hits)
        root.composeRoot().click("Toluca campeón del futbol mexicano")
        val note = awaitUi { root.findViews<WebView>().singleOrNull() }
        assertEquals("${backend.base}/notas/s1/cuerpo", shadowOf(note).lastLoadedUrl)
    }

    @Test
    fun aPrivatePromoAndTheProfileAskASignedOutUserToSignInTheProfileTapIsTrackedAndTheBottomBarOpensEachTab() {
        val root = startAndTap("Las mejores jugadas de la semana").window.decorView
        closeSignInSheet()
        mapOf("En vivo" to "Partido en vivo", "Resultados" to "Ver todos", "Favoritos" to "Aún no tienes favoritos",
            "Buscar" to "Búsquedas populares").forEach { (tab, shown) ->
            root.composeRoot().click(tab)
            assertTrue("$shown not shown on $tab", shown in settle(root) { shown in it })
        }
        backend.received.clear()
        root.composeRoot().click("Perfil")
        val loginOpen = awaitUi { backend.received.toList().firstOrNull { "LOGIN_OPEN" in it.body } }
        assertEquals("/v1/datamarts/1658/user_activities", loginOpen.path)
        assertTrue(loginOpen.headers["x-mics-mac"].orEmpty().isNotBlank())
        closeSignInSheet()
    }

    /** Starts the app and taps [title] once the screen shows it. */
    private fun startAndTap(title: String) = launch(Robolectric.buildActivity(AztecaDeportesStartActivity::class.java)).also { activity ->
        settle(activity.window.decorView) { title in it }
        activity.window.decorView.composeRoot().click(title)
    }

    /** Waits for the sign-in sheet and closes it with its close button. */
    private fun closeSignInSheet() {
        val dialog = awaitUi { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        val sheet = dialog.window!!.decorView.composeRoot()
        awaitTexts(sheet, "Inicia sesión", "Continuar con Google")
        sheet.nodes().first { "Cerrar" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
            .config[SemanticsActions.OnClick].action!!()
        awaitUi { dialog.takeUnless { it.isShowing } }
    }

    @Test
    fun signInWithGoogleFromTheProfileExchangesTheCodeLogsInAndShowsTheProfile() {
        val activity = launch(Robolectric.buildActivity(AztecaDeportesStartActivity::class.java))
        val root = activity.window.decorView
        settle(root) { "Lo último" in it }
        root.composeRoot().click("Perfil")
        val sheet = awaitUi { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        awaitTexts(sheet.window!!.decorView.composeRoot(), "Continuar con Google")
        sheet.window!!.decorView.composeRoot().click("Continuar con Google")

        // Play services' sign-in screen answers with the account and its server auth code, as a
        // device sends them (GoogleSignInAccount's parcel, fields as its writeToParcel numbers them).
        val p = Parcel.obtain()
        val header = SafeParcelWriter.beginObjectHeader(p)
        SafeParcelWriter.writeInt(p, 1, 3)
        SafeParcelWriter.writeString(p, 2, "1077", false)
        SafeParcelWriter.writeString(p, 4, "ana@example.com", false)
        SafeParcelWriter.writeString(p, 5, "Ana López", false)
        SafeParcelWriter.writeString(p, 7, "4/server-code", false)
        SafeParcelWriter.writeLong(p, 8, System.currentTimeMillis() / 1000 + 3600)
        SafeParcelWriter.writeTypedList(p, 10, emptyList<Scope>(), false)
        SafeParcelWriter.writeString(p, 11, "Ana", false)
        SafeParcelWriter.writeString(p, 12, "López", false)
        SafeParcelWriter.finishObjectHeader(p, header)
        p.setDataPosition(0)
        val account = GoogleSignInAccount.CREATOR.createFromParcel(p).also { p.recycle() }
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))

        // The sheet closes and the profile opens with the account's name.
        awaitUi { sheet.takeUnless { it.isShowing } }
        awaitTexts(root.composeRoot(), "Ana López", "Cerrar sesión")
        // The code went to the token exchange, and the login carries the token that it answered.
        val sent = backend.received.toList()
        val exchange = sent.single { it.path == "/oauth2/v4/token" }
        assertTrue("code=4%2Fserver-code" in exchange.body)
        val login = sent.single { it.method == "POST" && it.path.endsWith("/login") }
        assertTrue(JSONObject(login.body).getJSONObject("provider").getString("token").startsWith("at-"))
        // Later tests start signed out.
        root.composeRoot().click("Cerrar sesión")
    }

    @Test
    fun twoBackPressesDuringTheSplashAskBeforeClosingTheApp() {
        val activity = launch(Robolectric.buildActivity(AztecaDeportesStartActivity::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        repeat(2) { activity.onBackPressedDispatcher.onBackPressed() }
        val dialog = awaitUi { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }.window!!.decorView.composeRoot()
        awaitTexts(dialog, "Salir", "¿Deseas salir de la aplicación?")
        dialog.click("Aceptar")
        assertTrue(activity.isFinishing)
    }

    /** Lets the app's clock and the network threads run until the screen's text satisfies [done]. */
    private fun settle(root: View, done: (List<String>) -> Boolean): List<String> {
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            root.composeRoot().view.requestLayout()
            val texts = root.composeRoot().texts()
            if (done(texts) || System.currentTimeMillis() > end) return texts
            Thread.sleep(20)
        }
    }
}
