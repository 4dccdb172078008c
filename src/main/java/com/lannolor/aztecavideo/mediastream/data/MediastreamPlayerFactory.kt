package com.lannolor.aztecavideo.mediastream.data

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayer
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout

import kotlin.jvm.functions.Function5

/**
 * As a Function5 it can be passed wherever a five-argument player constructor is expected;
 * adContainer may be null, container may not.
 */
internal data object MediastreamPlayerFactory : Function5<Context, Activity, FrameLayout?, MediastreamPlayerConfig, FrameLayout, MediastreamPlayer> {
    override operator fun invoke(
        ctx: Context,
        act: Activity,
        adContainer: FrameLayout?,
        cfg: MediastreamPlayerConfig,
        container: FrameLayout,
    ): MediastreamPlayer = MediastreamPlayer(ctx, act, adContainer, cfg, container)
}
