package com.lannolor.aztecavideo.presentation

/**
 * Private at file level, so only this file can see it.
 */
private const val PIP_PAUSE_DELAY_MS = 300L
