/*
 * Draws a horizontal, scrolling strip of rounded date chips, one chip per ResultsCalendarDateUi,
 * and reports the key of a tapped chip through onDateSelected. This composable does not store the
 * selection. The caller passes selectedKey in and must change it after the callback before the
 * highlight moves. A preview shows three sample dates with the first one selected.
 */
package com.cyvirix.ui.results

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.galneria.data.results.ResultsCalendarDateUi

@Composable
fun ResultsCalendarDateStripComposable(
    dates: List<ResultsCalendarDateUi>,
    selectedKey: String?,
    onDateSelected: (String) -> Unit,
) {
    LazyRow(
        modifier = Modifier.padding(top = 4.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each chip is keyed by date.key, so Compose keeps a chip's identity when the list
        // changes. If two dates share a key, LazyRow fails.
        items(dates, key = { it.key }) { date ->
            val selected = date.key == selectedKey
            Surface(
                modifier =
                    Modifier
                        .height(40.dp)
                        .clickable { onDateSelected(date.key) },
                shape = RoundedCornerShape(20.dp),
                color = if (selected) Color.White else Color(0xFF0D2A4A),
            ) {
                Text(
                    text = date.title,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                    color = if (selected) Color(0xFF0D2A4A) else Color.White,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun ResultsCalendarDateStripComposablePreview() {
    ResultsCalendarDateStripComposable(
        dates =
            listOf(
                ResultsCalendarDateUi("1", "Hoy", true),
                ResultsCalendarDateUi("2", "Mañ", false),
                ResultsCalendarDateUi("3", "Vie", false),
            ),
        selectedKey = "1",
        onDateSelected = {},
    )
}
