/*
 * Draws a section header: the title in bold white 16sp Roboto text with a thin divider below it,
 * colored from a resource. The caller's modifier applies to the wrapping column, so caller spacing
 * surrounds both title and divider.
 */
package com.galneria.content

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galneria.content.appearence.robotoFamily

@Composable
fun TitleSectionComposable(
    title: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
    ) {
        Text(
            text = title,
            color = Color.White,
            fontSize = 16.sp,
            style = TextStyle(
                fontWeight = FontWeight.Bold,
                fontFamily = robotoFamily
            )
        )
        // The 10dp vertical padding spaces the divider from the title above and from the content
        // below.
        HorizontalDivider(
            Modifier.padding(vertical = 10.dp),
            thickness = 0.5.dp,
            color = colorResource(R.color.divider_color)
        )
    }

}

@Preview(showBackground = true)
@Composable
private fun TitleSectionComposablePreview() {
    TitleSectionComposable("Test")
}
