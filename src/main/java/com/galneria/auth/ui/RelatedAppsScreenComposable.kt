/*
 * Renders a centered screen of related apps: a bold white heading, a fixed gap, then one row per
 * RelatedAppData in list order. Each row passes the app's title and click handler to
 * LeadingTextRowComposable and gives it a 74 dp rounded thumbnail, loaded by Coil's AsyncImage, as
 * its content. A preview function shows three copies of one sample entry on a TV-sized canvas.
 */
package com.galneria.auth.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.galneria.auth.data.RelatedAppData
import com.galneria.content.LeadingTextRowComposable

@Composable
fun RelatedAppsScreenComposable(
    apps: List<RelatedAppData>,
    bottomPadding: Dp
) {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp

    // Side padding is a tenth of the screen width in dp, using integer division, so 960 gives 96
    // dp per side and 965 also gives 96. The caller's bottomPadding is applied as well, so content
    // is centered in the space above it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = (screenWidth / 10).dp)
            .padding(bottom = bottomPadding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Aplicaciones relacionadas",
            color = Color.White,
            style = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold)
        )

        Spacer(modifier = Modifier.height(35.dp))

        // Rows are left-aligned with 20 dp between them. An empty apps list leaves only the
        // heading and spacer.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            apps.forEach { app ->
                LeadingTextRowComposable(
                    text = app.title,
                    onClick = app.onClick
                ) {
                    // The gray ColorPainter is drawn while the image loads, and the title also
                    // serves as the accessibility description.
                    AsyncImage(
                        model = app.image,
                        contentDescription = app.title,
                        modifier = Modifier
                            .size(74.dp)
                            .clip(RoundedCornerShape(18.dp)),
                        placeholder = ColorPainter(Color.Gray),
                    )
                }
            }
        }
    }
}

@Preview(device = Devices.TV_1080p)
@Composable
private fun ListScreen() {
    val sampleAppData = RelatedAppData(
        title = "Azteca En Vivo",
        image = "",
        onClick = {}
    )

    // Three references to the same sample entry, enough to show the row spacing in the preview.
    val list = List(3) { sampleAppData }

    RelatedAppsScreenComposable(
        apps = list,
        bottomPadding = 0.dp
    )
}
