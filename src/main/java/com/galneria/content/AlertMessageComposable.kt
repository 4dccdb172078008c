/*
 * Shows a Material 3 alert dialog with white text on a resource-coloured background, an optional
 * title, a message body and confirm and dismiss buttons. The caller supplies all text and both
 * callbacks, and a preview renders it with string resources and no-op handlers.
 */
package com.galneria.content

import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no visibility state, so callers must stop composing it from their callbacks. Both a tap
 * outside or back press and the dismiss button call onDismiss, so the caller cannot tell them
 * apart.
 */
@Composable
fun AlertMessageComposable(
    title: String?,
    content: String,
    confirmText: String,
    dismissText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {

    // The title slot is built only for a non-null title. Its text takes white from
    // titleContentColor.
    val titleContent: @Composable (() -> Unit)? = if (title != null) {
        @Composable {
            Text(
                text = title,
                fontSize = 16.sp,
            )
        }
    } else null

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                modifier = Modifier.height(36.dp),
            ) {
                // The confirm button keeps the default transparent TextButton container, so this
                // white text is drawn straight on the alert_background colour.
                Text(
                    text = confirmText,
                    color = Color.White,
                    fontSize = 10.sp,
                )
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.height(36.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(R.color.alert_button_background),
                    contentColor = Color.White
                ),
            ) {
                // The dismiss button instead gets a filled alert_button_background container
                // through buttonColors.
                Text(
                    text = dismissText,
                    color = Color.White,
                    fontSize = 11.sp,
                )
            }
        },
        // Without a title an empty slot is shown instead
        title = titleContent ?: {},
        text = {
            Text(
                text = content,
                fontSize = 14.sp,
            )
        },
        containerColor = colorResource(R.color.alert_background),
        titleContentColor = Color.White,
        textContentColor = Color.White,
    )

}

@Preview
@Composable
private fun AlertMessageComposablePreview() {
    // Wrapping the no-op lambdas in remember keeps the same instances across recompositions of the
    // preview.
    AlertMessageComposable(
        title = stringResource(R.string.alert_title),
        content = stringResource(R.string.alert_content),
        confirmText = stringResource(R.string.alert_confirm),
        dismissText = stringResource(R.string.alert_dismiss),
        onConfirm = remember { { } },
        onDismiss = remember { { } },
    )
}
