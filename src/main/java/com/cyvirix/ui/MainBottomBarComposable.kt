/*
 * Draws the app's bottom navigation as a floating toolbar with one equal-width text button per
 * menu entry, each showing an icon above a one-line label. The entry whose route equals
 * currentDestination is drawn as selected, and tapping any entry passes its route to
 * onDestinationSelected, so the caller owns the selection state and must pass the new destination
 * back in. Sizes grow with the available width but are clamped to fixed ranges. A preview shows
 * five entries with Home selected.
 */
package com.cyvirix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.FloatingToolbarDefaults
import androidx.compose.material3.HorizontalFloatingToolbar
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galneria.content.appearence.robotoFamily
import com.galneria.utils.theme.BlueBarButtonSelected
import com.galneria.utils.theme.DarkBlue
import com.galneria.utils.theme.LightBlueBarButtonSelected
import com.galneria.utils.theme.LightBlueButtonSelected
import com.cyvirix.data.BottomNavigationMenu
import com.cyvirix.data.MainDestinationEnum
import com.cyvirix.deportes.R

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun MainBottomBarComposable(
    bottomNavMenu: List<BottomNavigationMenu>,
    currentDestination: MainDestinationEnum,
    onDestinationSelected: (MainDestinationEnum) -> Unit,
) = BoxWithConstraints(
    modifier = Modifier
        .fillMaxWidth()
        .navigationBarsPadding(),
) {
    // Sizes scale with the available width relative to a 360dp reference screen
    val scale = maxWidth / 360.dp
    // On a 411dp-wide screen the scale is about 1.14, giving roughly 18.3dp of padding, 54.8dp of
    // toolbar height and 11.4sp labels. On a 320dp screen the scale is about 0.89, so the height
    // is clamped up to 48dp and the font up to 9sp.
    val toolbarHorizontalPadding = (16.dp * scale).coerceIn(12.dp, 28.dp)
    val toolbarHeight = (48.dp * scale).coerceIn(48.dp, 64.dp)
    // The scale is applied to a bare float before converting to sp, so the clamp works in sp
    // units.
    val labelFontSize = (10f * scale).coerceIn(9f, 12f).sp
    val itemPadding = (2.dp * scale).coerceIn(2.dp, 8.dp)
    val iconBoxHeight = (16.dp * scale).coerceIn(16.dp, 22.dp)
    val iconSize = (16.dp * scale).coerceIn(16.dp, 22.dp)
    val labelBoxHeight = (14.dp * scale).coerceIn(12.dp, 16.dp)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = toolbarHorizontalPadding,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Zero content padding lets the weighted buttons span the whole toolbar width.
        HorizontalFloatingToolbar(
            modifier = Modifier
                .fillMaxWidth()
                .height(toolbarHeight)
                .background(
                    color = Color.Transparent,
                ),
            expanded = false,
            colors = FloatingToolbarDefaults.standardFloatingToolbarColors(
                toolbarContainerColor = colorResource(R.color.bottom_floating_bar_background),
            ),
            contentPadding = PaddingValues(0.dp),
        ) {
            // Each entry takes weight 1f, so N entries split the width equally. An empty list
            // leaves an empty toolbar, and duplicate routes would all be highlighted together.
            bottomNavMenu.forEach {
                val selected = currentDestination == it.route
                val buttonColors =
                    ButtonDefaults.textButtonColors(
                        containerColor = if (selected) {
                            // Only the selected button gets a filled background. Unselected
                            // buttons stay transparent over the toolbar container color.
                            LightBlueBarButtonSelected
                        } else {
                            Color.Transparent
                        },

                        contentColor = if (selected) {
                            // The Icon and Text below set their own colors, so this content color
                            // reaches only content that reads the local content color.
                            Color.Gray
                        } else {
                            LightBlueButtonSelected
                        },
                    )
                TextButton(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(itemPadding),
                    onClick = { onDestinationSelected(it.route) },
                    colors = buttonColors,
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Column(
                        modifier = Modifier.fillMaxHeight(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Fixed-height boxes for the icon and the label keep every button's icon
                        // and text on the same lines, whatever the icon's shape or the text's
                        // length.
                        Box(
                            modifier = Modifier.height(iconBoxHeight),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                modifier = Modifier.size(iconSize),
                                painter = painterResource(it.route.iconResId),
                                contentDescription = stringResource(it.route.descriptionResId),
                                tint = when {
                                    // Color.Unspecified draws the painter with its own colors.
                                    // Both the selected Live entry and every unselected entry keep
                                    // their original artwork, and only other selected entries are
                                    // tinted.
                                    selected && currentDestination == MainDestinationEnum.Live -> Color.Unspecified
                                    selected -> BlueBarButtonSelected
                                    else -> Color.Unspecified
                                },
                            )
                        }
                        Box(
                            modifier =
                            Modifier
                                .height(labelBoxHeight),
                            contentAlignment = Alignment.TopCenter
                        ) {
                            // The label is limited to one ellipsized line. Turning off font
                            // padding keeps the glyphs inside the small labelBoxHeight.
                            Text(
                                text = stringResource(it.route.descriptionResId),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                color = when {
                                    selected -> BlueBarButtonSelected
                                    else -> DarkBlue
                                },
                                fontSize = labelFontSize,
                                style = LocalTextStyle.current.copy(
                                    fontWeight = FontWeight.SemiBold,
                                    fontFamily = robotoFamily,
                                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                                ),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The preview renders on a Pixel 4 XL size, whose width gives a scale above 1.
 */
@Preview(showBackground = true, device = Devices.PIXEL_4_XL)
@Composable
fun MainBottomBarComposablePreview() {
    val bottomNavMenu = listOf(
        BottomNavigationMenu(MainDestinationEnum.Home),
        BottomNavigationMenu(MainDestinationEnum.Live),
        BottomNavigationMenu(MainDestinationEnum.Results),
        BottomNavigationMenu(MainDestinationEnum.Favorites),
        BottomNavigationMenu(MainDestinationEnum.Search),
    )

    // The dark backdrop stands in for the screen behind the floating bar, so its transparent areas
    // are visible.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF0D1B2A)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The callback is empty, so taps in the preview leave Home selected.
        MainBottomBarComposable(
            bottomNavMenu = bottomNavMenu,
            currentDestination = MainDestinationEnum.Home,
            onDestinationSelected = { },
        )
    }
}
