/*
 * Runs on a timer and, inside a block handed to the player's runOnUiThread, reads the player's
 * position, logs its state, steers pure live streams back when their position goes negative, and
 * publishes playerCurrentTime. Fields kept on the shared GetCurrentTimeTask carry state from one
 * run to the next: lastLoggedSecond, lastNegativePositionTime and
 * negativePositionRecoveryAttempted. The published time then drives the next-episode check and the
 * analytics position update.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.util.Log
import androidx.media3.common.Player
import java.util.TimerTask

class CurrentTimeTimerTask(
    private val player: MediastreamPlayer,
    private val task: MediastreamPlayer.GetCurrentTimeTask
) : TimerTask() {
    override fun run() {
        try {
            player.runOnUiThread {
                val currentPos = player.msPlayer?.currentPosition ?: 0L
                val bufferedPos = player.msPlayer?.bufferedPosition ?: 0L
                val isLiveStream = player.currentMediaConfig?.type == MediastreamPlayerConfig.VideoTypes.LIVE
                // Check if DVR is configured for this stream
                val isDvrStream = player.msConfig?.let { config ->
                    config.dvr || config.windowDvr > 0 || config.dvrStart != null || config.dvrEnd != null
                } ?: false
                
                // Log state every 5 seconds of playback position for debugging live issues
                val currentSecond = currentPos / 5000
                if (currentSecond != task.lastLoggedSecond) {
                    task.lastLoggedSecond = currentSecond
                    
                    // Get player state for comprehensive logging
                    val playbackState = player.msPlayer?.playbackState
                    val stateStr = when (playbackState) {
                        Player.STATE_IDLE -> "IDLE"
                        Player.STATE_BUFFERING -> "BUFFERING"
                        Player.STATE_READY -> "READY"
                        Player.STATE_ENDED -> "ENDED"
                        else -> "UNKNOWN"
                    }
                    
                    // Live streams log offset and duration details, and all other streams log
                    // playWhenReady.
                    if (isLiveStream) {
                        // Comprehensive live stream logging
                        val isPlaying = player.msPlayer?.isPlaying
                        val isCurrentMediaItemLive = player.msPlayer?.isCurrentMediaItemLive ?: false
                        val currentLiveOffset = player.msPlayer?.currentLiveOffset ?: 0L
                        val duration = player.msPlayer?.duration ?: 0L
                        val contentDuration = player.msPlayer?.contentDuration ?: 0L
                        
                        Log.w(player.TAGDEBUG, "⏱️ PERIODIC LIVE: state=$stateStr | pos=${currentPos}ms | buffered=${bufferedPos}ms | isPlaying=$isPlaying | isLive=$isCurrentMediaItemLive | liveOffset=${currentLiveOffset}ms | duration=${duration}ms | contentDuration=${contentDuration}ms | isDvr=$isDvrStream | isDvrMode=${player.dvrStateManager.isDvrMode}")
                    } else {
                        val isPlaying = player.msPlayer?.isPlaying
                        val playWhenReady = player.msPlayer?.playWhenReady
                        Log.w(player.TAGDEBUG, "⏱️ PERIODIC: state=$stateStr | pos=${currentPos}ms | buffered=${bufferedPos}ms | isPlaying=$isPlaying | playWhenReady=$playWhenReady")
                    }
                }
                
                // Recovery applies only to live streams that have no DVR settings and are not
                // currently in DVR mode.
                if (isLiveStream && !isDvrStream && !player.dvrStateManager.isDvrMode) {
                    when {
                        // Check for negative position (player behind live window) for pure LIVE streams
                        currentPos < 0 || bufferedPos < 0 -> {
                            val currentTime = System.currentTimeMillis()
                            
                            // Log detection of negative position
                            if (currentTime - task.lastNegativePositionTime > 10000) { // Throttle logs to every 10 seconds
                                task.lastNegativePositionTime = currentTime
                                Log.w(
                                    player.TAGDEBUG,
                                    "🚨 LIVE RECOVERY: Detected negative position! pos=${currentPos}ms, buffered=${bufferedPos}ms - Player may be behind live window"
                                )
                            }

                            // The first detection always seeks because the flag starts false.
                            // After that it seeks again only when more than 5,000 ms have passed
                            // since lastNegativePositionTime.
                            if (!task.negativePositionRecoveryAttempted || currentTime - task.lastNegativePositionTime > 5000) {
                                task.negativePositionRecoveryAttempted = true
                                // Trigger seek to default position for pure LIVE streams
                                Log.w(
                                    player.TAGDEBUG,
                                    "🔄 LIVE RECOVERY: Attempting seekToDefaultPosition() to recover live stream"
                                )
                                player.msPlayer?.seekToDefaultPosition()
                            }
                        }
                        // This is the exact complement of the branch above, so exactly one branch
                        // runs for a live stream with no DVR.
                        currentPos >= 0 && bufferedPos >= 0 -> {
                            // The flag is cleared only for a strictly positive position, so a
                            // position of 0 keeps recovery pending.
                            if (task.negativePositionRecoveryAttempted && currentPos > 0) {
                                // Position is now valid and positive, recovery successful
                                task.negativePositionRecoveryAttempted = false
                                Log.w(
                                    player.TAGDEBUG,
                                    "✅ LIVE RECOVERY: Position restored to ${currentPos}ms"
                                )
                            }
                        }
                    }
                }
                
                if (isLiveStream) {
                    // Compute relative window position for UI
                    var positionMillis = player.currentPosition
                    val timeline = player.msPlayer?.currentTimeline
                    // With an empty or null timeline, playerCurrentTime keeps its previous value
                    // for this run.
                    if (timeline != null && !timeline.isEmpty) {
                        val index = player.msPlayer?.currentPeriodIndex
                        // The index is null only when msPlayer is null, and then the position is
                        // stored without adjustment.
                        if (index != null) {
                            positionMillis -= timeline.getPeriod(index, player.period)
                                .positionInWindowMs
                        }
                        player.playerCurrentTime = positionMillis
                    }
                } else {
                    player.playerCurrentTime = player.currentPosition
                }


                // The next-episode position check runs only when a next-episode overlay exists.
                if (player.nextEpisodeUI.overlay != null) {
                    player.checkNextEpisodePosition(player.playerCurrentTime)
                }
                // Analytics receives seconds, so 60,000 ms becomes 60.0.
                player.konodracAnalytics?.updateCurrentPosition(player.playerCurrentTime / 1000.0)
            }
        } catch (e: Exception) {
            // Any exception thrown in this run is logged and resets the published time to 0.
            Log.e(player.TAG,e.toString())
            player.playerCurrentTime = 0
        }
    }
}
