/*
 * Draws one full-width, 44dp-tall menu row with a bold white label taken from a string resource,
 * followed by a narrow white icon at its right edge. Tapping anywhere on the row runs the supplied
 * action. The preview shows it with the login policy string.
 */
package com.galneria.auth.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galneria.auth.R

@Composable
fun UserDataMenuOption(onClickAction: () -> Unit, resIdMenuOption: Int) {
    // The transparent container and zero content padding let the inner Row fill the whole 44dp
    // button, so only the Row's own layout decides spacing.
    TextButton(onClick = { onClickAction() },
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        colors = ButtonDefaults.textButtonColors(
            containerColor = Color.Transparent,
            contentColor = Color.White
        ),
        contentPadding = PaddingValues(0.dp)) {
        // Vertical centering keeps the label and icon aligned within the 44dp height.
        Row(modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 0.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the label all width left over after the 12dp icon, which pushes the
            // icon to the far right. resIdMenuOption must be a valid string resource id, or the
            // resource lookup throws.
            Text(text = stringResource(resIdMenuOption),
                modifier = Modifier.weight(1f),
                color = Color.White,
                style = TextStyle(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                ))

            // The icon keeps its fixed 12dp width but stretches to the full row height, and the
            // tint turns the drawable white.
            Icon(painter = painterResource(R.drawable.ic_user_menu_item),
                contentDescription = "",
                modifier = Modifier
                    .width(12.dp)
                    .fillMaxHeight(),
                tint = Color.White
            )
        }
    }
}
@Preview
@Composable
private fun UserLoginMenuOptionPreview() {
    UserDataMenuOption(onClickAction = {}, resIdMenuOption = R.string.user_login_policy)
}
