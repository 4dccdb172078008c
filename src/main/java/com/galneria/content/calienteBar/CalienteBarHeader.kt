/*
 * Draws the fixed-width left column of the bar, with a brand logo area on top and a gray sport
 * selector row beneath it. The logo is loaded through GlideImage along with a lambda that launches
 * brandOpenUrl. Selection state belongs to the caller. Tapping the selector only calls
 * onOpenSportSheet, so the caller must show the sheet and pass back a new selectedSportId to
 * change the label.
 */
package com.galneria.content.calienteBar

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun CalienteHeader(
    brandLogoUrl: String?,
    brandOpenUrl: String?,
    sports: List<SportUiModel>,
    selectedSportId: String?,
    onOpenSportSheet: () -> Unit
) {
    // Falls back to a generic label when no sport is selected or it has no name
    val selectedName = sports.firstOrNull { it.id == selectedSportId }?.name ?: "Deportes"

    // Read during composition so the plain lambda given to GlideImage can later start an activity
    // with it.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .width(HeaderWidth)
            .fillMaxHeight(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives the logo box all column height left over after the 36 dp selector row
        // and the divider.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(8.dp)
        ) {
            GlideImage(brandLogoUrl, Modifier
                .fillMaxSize()
                .padding(4.dp), ImageView.ScaleType.CENTER_INSIDE){
                // Null or blank URLs are skipped, so no view intent is fired with an empty Uri.
                if (!brandOpenUrl.isNullOrBlank()) {
                    try {
                        // ACTION_VIEW lets the system pick an app for the URI's scheme; only
                        // ActivityNotFoundException is caught here, and any other exception
                        // propagates.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(brandOpenUrl)))
                    } catch (e: ActivityNotFoundException) {
                        // No installed app can open this URL; the tap is ignored.
                    }
                }
            }
        }

        // The whole 36 dp row is the tap target for opening the sport sheet, not just the text.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp)
                .background(CalienteTheme.Colors.GrayBox)
                .clickable { onOpenSportSheet() }
        ) {
            // weight(1f) lets the name take the leftover width so the arrow icon always keeps its
            // space; long names are cut to one line with an ellipsis.
            Text(
                text = selectedName,
                style = CalienteTheme.Typography.TextBlack14B,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 10.dp)
            )
            Icon(
                imageVector = IcBottomArrow,
                contentDescription = "Bottom arrow",
                tint = CalienteTheme.Colors.GrayDivider,
                modifier = Modifier
                    .padding(end = 6.dp)
            )
        }
        // Thin line marking the bottom edge of the header column.
        HorizontalDivider(thickness = 0.5.dp, color = CalienteTheme.Colors.GrayLine)
    }
}
