package com.cyvirix.ui

import androidx.compose.ui.tooling.preview.Preview

/**
 * The app's preview set: every composable preview annotated with it is shown on a light
 * background.
 */
@Preview(showBackground = true)
annotation class AppPreviews
