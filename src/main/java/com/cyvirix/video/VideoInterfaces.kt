package com.cyvirix.video

import androidx.compose.runtime.compositionLocalOf
import com.cyvirix.video.controller.VideoOverlayController

/**
 * CompositionLocal for video navigation callbacks.
 */
val LocalVideoNavigationHandler = compositionLocalOf<VideoNavigationHandler?> { null }

/**
 * CompositionLocal for the app-level video overlay controller.
 */
val LocalVideoOverlayController = compositionLocalOf<VideoOverlayController?> { null }
