/*
 * Reports playback position and duration in milliseconds, and whether an ad is playing.
 */
package com.lannolor.azteca.analytics.core.player

interface PositionProvider {
    fun getPositionMs(): Long
    fun getDurationMs(): Long
    fun isAdPlaying(): Boolean
}
