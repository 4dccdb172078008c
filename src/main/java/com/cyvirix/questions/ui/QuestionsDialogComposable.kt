/*
 * Shows a web page in a large dialog and turns navigation to a matching URL into a completion
 * callback. The web view reports each loaded URL, and when the matcher accepts one, the dialog
 * records the match and reports completion. After a match, both the close button and an outside
 * dismissal also go to completion instead of onDismiss. Both flags are remembered, so they reset
 * only when this composable leaves composition.
 */
package com.cyvirix.questions.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * The default matcher accepts any URL containing "enviado" in any letter case, so
 * ".../ENVIADO?id=1" matches, while a null URL never matches.
 */
@Composable
fun QuestionsDialogComposable(
    url: String,
    onDismiss: () -> Unit,
    onQuestionsCompleted: () -> Unit,
    completionUrlMatcher: (String?) -> Boolean = {
        it?.contains("enviado", ignoreCase = true) == true
    }
) {
    // Once set, this stays true, so a later URL that does not match does not bring back the plain
    // dismiss path.
    var matched by remember { mutableStateOf(false) }
    var reported by remember { mutableStateOf(false) }

    // Notifies completion at most once per dialog instance.
    fun reportCompletion() {
        if (!reported) {
            reported = true
            onQuestionsCompleted()
        }
    }

    // After a match, a dismiss calls reportCompletion, which does nothing if completion was
    // already reported, so onDismiss is not called at all.
    Dialog(
        onDismissRequest = {
            if (matched) reportCompletion() else onDismiss()
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The card fills 90% of the height, and usePlatformDefaultWidth = false lets it span
            // the screen width minus 8dp on each side.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.9f)
                    .padding(horizontal = 8.dp),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF032B55))
            ) {
                Box(modifier = Modifier.fillMaxSize()) {
                    QuestionsWebViewComposable(
                        url = url,
                        modifier = Modifier.fillMaxSize(),
                        onUrlLoaded = { loadedUrl ->
                            if (completionUrlMatcher(loadedUrl)) {
                                matched = true
                                reportCompletion()
                            }
                        }
                    )
                    // It comes after the web view in the same Box, so it is drawn on top of the
                    // page at the top-right corner.
                    IconButton(
                        onClick = { if (matched) reportCompletion() else onDismiss() },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(8.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Cerrar",
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }
}
