/*
 * Draws a circular avatar button that shows the view model's user initials in black on white, or a
 * white-tinted person icon on gray when the initials are blank. The initials are read as
 * lifecycle-aware state, so the avatar recomposes whenever that flow emits a new value. Two
 * previews render it at 300.dp, the second after setting a name on the shared view model instance.
 */
package com.galneria.auth.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galneria.auth.R
import com.galneria.auth.di.AuthViewModelProvider

@Composable
fun ProfileAvatarWithCameraOverlay(
    avatarSize: Dp,
    onAvatarClick: () -> Unit = {}
) {
    // The view model comes from the provider rather than from a parameter, so callers cannot
    // supply their own instance.
    val authViewModel = AuthViewModelProvider.authViewModelInstance

    // Collection stops while the lifecycle is below STARTED and resumes when it returns.
    val userInitials by authViewModel.userInitials.collectAsStateWithLifecycle()

    // The blank check covers both empty and whitespace-only initials, and the same check picks the
    // icon branch below, so background and content stay in step.
    val backgroundColor = if (userInitials.isBlank()) Color.Gray else Color.White

    BoxWithConstraints(
        modifier = Modifier.size(avatarSize),
        contentAlignment = Alignment.Center
    ) {
        // Clipping before the background keeps the fill circular, and filling the size makes the
        // button match avatarSize.
        IconButton(
            onClick = onAvatarClick,
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(backgroundColor)
        ) {
            if (userInitials.isBlank()) {
                val imageColor = (Color.White)
                // The 27.dp padding does not scale, so a 300.dp avatar leaves a 246.dp icon.
                Image(
                    painter = painterResource(id = R.drawable.ic_person),
                    contentDescription = "Profile image",
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(27.dp),
                    colorFilter = ColorFilter.tint(imageColor, BlendMode.SrcIn),
                )
            } else {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The font scales with the avatar, so 300.dp gives 90.sp.
                    Text(
                        text = userInitials,
                        color = Color.Black,
                        fontSize = (avatarSize.value * 0.3).sp
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun ProfileAvatarWithCameraOverlayPreview() {
    ProfileAvatarWithCameraOverlay(
        avatarSize = 300.dp
    )
}

@Preview(showBackground = true)
@Composable
private fun ProfileAvatarWithoutNameInitialsPreview() {
    // The assignment changes the shared instance itself, so it stays in effect after this preview.
    AuthViewModelProvider.authViewModelInstance.name = "Jose"
    ProfileAvatarWithCameraOverlay(
        avatarSize = 300.dp
    )
}
