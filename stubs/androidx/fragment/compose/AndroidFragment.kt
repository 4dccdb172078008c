// Stand-in for androidx.fragment:fragment-compose's AndroidFragment (that artifact is not served at
// any version tried, 1.8.0-1.8.6): a composable that hosts a fragment of the given class in a
// FragmentContainerView through AndroidView, added to and removed from the activity's
// FragmentManager with the composition. Only the parameters the project passes.
package androidx.fragment.compose

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView

@Composable
inline fun <reified T : Fragment> AndroidFragment(
    modifier: Modifier = Modifier,
    arguments: Bundle = Bundle.EMPTY,
    noinline onUpdate: (T) -> Unit = {}
) = AndroidFragment(T::class.java, modifier, arguments, onUpdate)

@Composable
fun <T : Fragment> AndroidFragment(
    clazz: Class<T>,
    modifier: Modifier = Modifier,
    arguments: Bundle = Bundle.EMPTY,
    onUpdate: (T) -> Unit = {}
) {
    // This stub always takes the activity's supportFragmentManager. The library instead looks the
    // manager up from the view, so inside a fragment it uses that fragment's child manager.
    val fragmentManager = LocalContext.current.fragmentActivity().supportFragmentManager
    val containerId = remember { View.generateViewId() }
    val update = rememberUpdatedState(onUpdate)
    AndroidView(factory = { FragmentContainerView(it).apply { id = containerId } }, modifier = modifier)
    DisposableEffect(fragmentManager, clazz) {
        @Suppress("UNCHECKED_CAST")
        val fragment = (fragmentManager.findFragmentById(containerId)
            ?: fragmentManager.fragmentFactory.instantiate(clazz.classLoader!!, clazz.name).also {
                it.arguments = arguments
                fragmentManager.beginTransaction().setReorderingAllowed(true).add(containerId, it).commitNow()
            }) as T
        update.value(fragment)
        onDispose {
            if (!fragmentManager.isStateSaved) {
                fragmentManager.beginTransaction().remove(fragment).commitNow()
            }
        }
    }
}

private fun Context.fragmentActivity(): FragmentActivity = when (this) {
    is FragmentActivity -> this
    is ContextWrapper -> baseContext.fragmentActivity()
    else -> error("AndroidFragment needs a FragmentActivity")
}
