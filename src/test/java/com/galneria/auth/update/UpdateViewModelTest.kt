/*
 * Runs UpdateViewModel against Play's FakeAppUpdateManager, which is placed inside
 * PlayInAppUpdateRepository by reflection. The test checks that an available flexible update is
 * detected, that the flexible flow starts, and that a finished download brings up the install
 * screen. The main looper is idled after construction so the view model's availability check
 * finishes before its state is read.
 */
package com.galneria.auth.update

import android.os.Looper
import androidx.activity.result.contract.ActivityResultContracts
import com.cyvirix.ui.ScreenActivity
import com.galneria.data.appUpdate.AndroidAppVersionProvider
import com.galneria.data.appUpdate.PlayInAppUpdateRepository
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateViewModelTest {
    @get:Rule val screen = ScreenActivity()

    @Test
    fun availableUpdateStartsTheFlexibleFlowAndTheDownloadIsInstalled() {
        val app = RuntimeEnvironment.getApplication()
        // Play's own test double of the update service stands behind the project's repository
        val play = FakeAppUpdateManager(app).apply { setUpdateAvailable(2, AppUpdateType.FLEXIBLE) }
        val repository = PlayInAppUpdateRepository(app)
        // Sets the repository's private appUpdateManager field so its calls reach the fake; this
        // happens before the view model is built, as the view model's state is checked right after
        // construction.
        PlayInAppUpdateRepository::class.java.getDeclaredField("appUpdateManager")
            .apply { isAccessible = true }.set(repository, play)

        val vm = UpdateViewModel(AndroidAppVersionProvider(app), repository)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(vm.uiState.value.status is UpdateStatus.UpdateAvailable)

        val activity = screen.activity
        val launcher = activity.activityResultRegistry
            .register("update", ActivityResultContracts.StartIntentSenderForResult()) {}
        // The fallback lambda fails the test, so the flexible flow must be used instead of opening
        // the store.
        vm.startUpdateIfPossible(activity, launcher) { fail("store opened") }
        assertTrue(play.isConfirmationDialogVisible)

        // These calls step the fake through acceptance, download start and download completion;
        // the install splash is expected to be visible after that.
        play.userAcceptsUpdate()
        play.downloadStarts()
        play.downloadCompletes()
        assertTrue(play.isInstallSplashScreenVisible)
    }
}
