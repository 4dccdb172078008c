/*
 * Draws the main screen's center-aligned top bar, with a logo title, a back button that is shown
 * only in some cases, and an optional image banner behind it. The composable reads the user's
 * initials from the shared auth view model instance and builds a remembered ShaderBrush that
 * scales the banner drawable to cover the bar and centers it. The bar's container colors are
 * transparent so that the brush, applied through the modifier, shows through. The preview
 * functions render the bar for several destinations, and some of them first write values into that
 * same auth view model instance.
 */
package com.cyvirix.ui

import android.graphics.BitmapShader
import android.graphics.Matrix
import android.graphics.Shader
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.utils.theme.White
import com.cyvirix.data.MainDestinationEnum
import com.cyvirix.deportes.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreenTopAppBar(
    currentDestinationRoute: MainDestinationEnum,
    scrollBehavior: TopAppBarScrollBehavior,
    onClickBackAction: () -> Unit,
    onClickUserAction: () -> Unit,
    hasActiveVideo: Boolean = false,
    showTopBarBanner: Boolean = false
) {
    // Collecting with lifecycle awareness stops updates while the screen is below STARTED, and
    // every new initials value recomposes this bar.
    val userInitial by AuthViewModelProvider.authViewModelInstance.userInitials.collectAsStateWithLifecycle()

    val currentProfileColor = when {
        currentDestinationRoute == MainDestinationEnum.Favorites && userInitial.isNotBlank() -> Color.Transparent
        userInitial.isBlank() -> Color.Gray
        else -> Color.White
    }

    val context = LocalContext.current
    // Keyed on context, so the drawable is decoded once per context rather than on every
    // recomposition, and the same brush object is reused.
    val myBackgroundBrush = remember(context) {
        val drawableResId = R.drawable.mundial_header_editado
        val imageBitmap = ImageBitmap.imageResource(context.resources, drawableResId)

        // 2. ¡AQUÍ HACEMOS LA MAGIA! Usamos un ShaderBrush para tener control total.
        object : ShaderBrush() {
            // Compose calls this with the size of the area being painted, so the scale and offset
            // are worked out again for that size and do not depend on any fixed bar height.
            override fun createShader(size: Size): Shader {
                val bitmap = imageBitmap.asAndroidBitmap() // Convertimos a un tipo más manejable

                // 3. Calculamos el factor de escala para que la imagen cubra todo el espacio.
                val scaleX = size.width / bitmap.width
                val scaleY = size.height / bitmap.height
                // Taking the larger factor makes the image cover both dimensions, cropping the
                // other one. For example, a 1080x200 area and a 1920x400 bitmap give scaleX 0.5625
                // and scaleY 0.5, so the scale is 0.5625 and the scaled image is 1080x225.
                val scale = maxOf(scaleX, scaleY)

                // 4. Calculamos el desplazamiento para centrar la imagen escalada.
                val scaledWidth = bitmap.width * scale
                val scaledHeight = bitmap.height * scale
                // The offsets are zero or negative, which moves the overflow evenly off both
                // edges. With the numbers above, dx is 0 and dy is (200-225)/2 = -12.5.
                val dx = (size.width - scaledWidth) / 2f
                val dy = (size.height - scaledHeight) / 2f

                // 5. Creamos una matriz que define cómo mover la imagen para que se vea como queremos.
                val matrix = Matrix().apply {
                    // The translation is posted after the scale, so dx and dy are measured in
                    // output pixels. If they were applied before the scale, they would be scaled
                    // too.
                    setScale(scale, scale) // Escalamos
                    postTranslate(dx, dy)   // Movemos para centrar
                }

                // 6. Creamos el shader que usará nuestra matriz personalizada.
                val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                bitmapShader.setLocalMatrix(matrix)
                return bitmapShader
            }
        }
    }

    // With both containers transparent, the bar shows the banner brush or whatever lies
    // underneath, both at rest and when scrolled.
    val topBarColors = TopAppBarDefaults.topAppBarColors(
        // Hacemos el fondo transparente para ver nuestra imagen.
        containerColor = Color.Transparent,
        scrolledContainerColor = Color.Transparent,
        // Color blanco para los íconos y el título.
        navigationIconContentColor = Color.White,
        titleContentColor = White,
    )

    // The status bar padding comes before the background, so the brush paints only the area below
    // the status bar, and the bar's own content is pushed down by the same inset.
    val topBarModifier = if (showTopBarBanner) {
        Modifier.statusBarsPadding().background(myBackgroundBrush)
    } else {
        Modifier
    }

    // The 80dp horizontal padding on the logo leaves room for the navigation icon and limits how
    // wide the centered image can grow.
    CenterAlignedTopAppBar(
        title = {
            Image(
                painter = painterResource(id = R.drawable.logo_tva),
                contentDescription = null,
                modifier = Modifier.padding(horizontal = 80.dp, vertical = 8.dp)
            )
        },
        modifier = topBarModifier,
        // En Home sin video activo no se muestra el botón de regreso.
        navigationIcon = if (currentDestinationRoute == MainDestinationEnum.Home && !hasActiveVideo) {
            {}
        } else {
            {
                // The back button only calls the caller's callback and does no navigation here.
                // Its content description comes from a string resource for accessibility.
                IconButton(onClick = { onClickBackAction() }) {
                    Icon(Icons.Filled.ChevronLeft, stringResource(id = R.string.back_description))
                }
            }
        },
        colors = topBarColors,
        scrollBehavior = scrollBehavior,
    )
}

/**
 * Each preview passes empty callbacks and a fresh scroll state, and the defaults leave the banner
 * hidden and no active video, so the Home previews show no back button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Preview(showBackground = true, device = Devices.PIXEL_7)
@Composable
fun HomeScreenTopAppBarOnHomePreview() {
    HomeScreenTopAppBar(
        currentDestinationRoute = MainDestinationEnum.Home,
        scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState()),
        onClickBackAction = {},
        onClickUserAction = {}
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Preview(showBackground = true, device = Devices.PIXEL_7)
@Composable
fun HomeScreenTopAppBarOnUserInfoPreview() {
    HomeScreenTopAppBar(
        currentDestinationRoute = MainDestinationEnum.User_Info,
        scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState()),
        onClickBackAction = {},
        onClickUserAction = {}
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Preview(showBackground = true, device = Devices.PIXEL_7)
@Composable
fun HomeScreenTopAppBarOnLivePreview() {
    HomeScreenTopAppBar(
        currentDestinationRoute = MainDestinationEnum.Live,
        scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState()),
        onClickBackAction = {},
        onClickUserAction = {}
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Preview(showBackground = true, device = Devices.PIXEL_7)
@Composable
fun HomeScreenTopAppBarOnHomeWithSurnamePreview() {
    // Writes to the same view model instance that the bar reads its initials from, so the value
    // set here stays on that shared object for later use.
    val vm = AuthViewModelProvider.authViewModelInstance
    vm.name = "Luis"
    HomeScreenTopAppBar(
        currentDestinationRoute = MainDestinationEnum.Home,
        scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState()),
        onClickBackAction = {},
        onClickUserAction = {}
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Preview(showBackground = true, device = Devices.PIXEL_7)
@Composable
fun HomeScreenTopAppBarOnHomeWithSurnameAndNamePreview() {
    val vm = AuthViewModelProvider.authViewModelInstance
    vm.name = "Luis Herrera"
    HomeScreenTopAppBar(
        currentDestinationRoute = MainDestinationEnum.Home,
        scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState()),
        onClickBackAction = {},
        onClickUserAction = {}
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Preview(showBackground = true, device = Devices.PIXEL_7)
@Composable
fun HomeScreenTopAppBarOnFavoritesWithSurnameAndNamePreview() {
    val vm = AuthViewModelProvider.authViewModelInstance
    vm.name = "Luis Herrera"
    // Sets the initials directly before rendering the Favorites destination, so this preview runs
    // with non-blank initials.
    vm.setInitialsFromUser("Qwerty","Qwerty")
    HomeScreenTopAppBar(
        currentDestinationRoute = MainDestinationEnum.Favorites,
        scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(rememberTopAppBarState()),
        onClickBackAction = {},
        onClickUserAction = {}
    )
}
