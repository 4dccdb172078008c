/*
 * Checks the media info that has already been loaded and either stops with a dialog or an error or
 * goes on to prepare playback. The steps run in a fixed order. An optional ad-block gate comes
 * first, then embed errors are forwarded, then an error message is shown and ends the run, then a
 * stored error is thrown. Only after all of these does one of three setup branches run. Every
 * setup branch stores mediaInfoConfig as internalMediaInfoConfig, sets the audio manager and calls
 * preparePlayer and then initializeITG.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.utils.showAlertDialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import kotlinx.coroutines.CoroutineScope

internal suspend fun MediastreamPlayer.checkAndPreparePlayer(scope: CoroutineScope, config: MediastreamPlayerConfig) {
    // The gate runs only when the media info's player settings explicitly set adblock_detector to
    // true. A null player or a null flag skips it.
    if (mediaInfo?.player?.adblock_detector == true) {
        msContextWithoutLocale?.let { context ->
            if (!adBlockCheck(context, "admob.com")) {
                // Each label falls back to fixed English text when msContext is null.
                val alertTitle = msContext?.getString(R.string.error_title) ?: "ERROR"
                val alertMessage =
                    msContext?.getString(R.string.ad_blocker_message)
                        ?: "It seems you're using an ad blocker. Please disable it to continue using the app."
                val alertPositiveButton = msContext?.getString(R.string.retry) ?: "Retry"
                val alertCloseButton = msContext?.getString(R.string.close) ?: "Close"
                showAlertDialog(context, alertTitle, alertMessage,
                    alertPositiveButton, alertCloseButton, { di: DialogInterface ->
                        msConfig?.let { conf ->
                            msPlayer?.stop()
                            releaseServerSideAdsLoader()
                            releaseAdsLoader()
                            setup(conf, true)
                        }
                    }, { di: DialogInterface ->
                        for (callback in msCallbacks) {
                            callback?.onPlayerClosed()
                        }
                    }, false)
                // Returning here leaves the player unprepared until the user presses retry.
                return
            }
        }
    }

    if (mediaInfoConfig.embedErrors != null) {
        // Embed errors are delivered and cleared at once only when needReload is set. Otherwise
        // they stay pending.
        pendigEmbedError = mediaInfoConfig.embedErrors
        msConfig?.let { conf ->
            if (conf.needReload) {
                for (callback in msCallbacks) {
                    callback?.onEmbedErrors(pendigEmbedError)
                }
                pendigEmbedError = null
            }
        }
    }

    if (mediaInfoConfig.errorMessage != null) {
        // The message overlay is inflated only when controls are shown, and callbacks fire only on
        // needReload. Either way this path returns without preparing the player.
        pendingError = mediaInfoConfig.errorMessage.toString()
        msConfig?.let { conf ->
            if (conf.showControls) {
                val inflater = msContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val container = inflater.inflate(R.layout.messages, null)
                msplayerView?.addView(container)
                setupMessageLayoutDismissButton(container)
            }

        }
        msConfig?.let { conf ->
            if (conf.needReload) {
                for (callback in msCallbacks) {
                    callback?.onError(pendingError)
                }
                pendingError = null
            }

        }
        // The text is set only if a message_layout already exists in the player view, for example
        // the one inflated just above.
        if(msplayerView?.findViewById<RelativeLayout?>(R.id.message_layout)!=null) {
            msplayerView?.findViewById<RelativeLayout?>(R.id.message_layout)?.setVisibility(View.VISIBLE)
            msplayerView?.findViewById<TextView?>(R.id.message_text_view)?.text = mediaInfoConfig.errorMessage
        }
        return
    }

    if (mediaInfoConfig.error != null) {
        // The stored error propagates to whoever called this suspend function.
        throw mediaInfoConfig.error!!
    }

    if (mediaInfoConfig.google_dai_assetKey != null || mediaInfoConfig.google_dai_assetKey_dash != null) {
        // The url is read after this call, so any url present on mediaInfoConfig at that point is
        // added and used.
        resolveGoogleDaiFromMediaInfoConfig(mediaInfoConfig, config)
        if (mediaInfoConfig.url != null) {
            mediaInfoConfig.url?.let { url ->
                addVideoUrl(url)
            }

            msMediaItem = CreateMediaItem(config, mediaInfoConfig)
        }
        setAudioManager(config)
        internalMediaInfoConfig = mediaInfoConfig
        preparePlayer(config)
        initializeITG()
    } else if (!mediaInfoConfig.source_id.isNullOrEmpty() && !mediaInfoConfig.video_id.isNullOrEmpty()) {
        setAudioManager(config)
        internalMediaInfoConfig = mediaInfoConfig
        if (mediaInfoConfig.url != null) {
            msMediaItem = CreateMediaItem(config, mediaInfoConfig)
        }
        preparePlayer(config)
        initializeITG()
    } else {
        // Fallback for media without DAI keys and without both source_id and video_id.
        if (mediaInfoConfig.url != null) {
            mediaInfoConfig.url?.let { url ->
                addVideoUrl(url)
            }

            msMediaItem = CreateMediaItem(config, mediaInfoConfig)
        }
        setAudioManager(config)
        internalMediaInfoConfig = mediaInfoConfig
        preparePlayer(config)
        initializeITG()
    }
}
