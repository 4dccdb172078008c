package com.lannolor.aztecavideo.mediastream.data

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayer
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout

import kotlin.jvm.functions.Function5

/**
 * As a Function5 it can be passed wherever a five-argument player constructor is expected; adA may
 * be null, adB may not.
 */
internal data object MediastreamPlayerFactory : Function5<Context, Activity, FrameLayout?, MediastreamPlayerConfig, FrameLayout, MediastreamPlayer> {
    override operator fun invoke(
        ctx: Context,
        act: Activity,
        adA: FrameLayout?,
        cfg: MediastreamPlayerConfig,
        adB: FrameLayout,
    ): MediastreamPlayer = MediastreamPlayer(ctx, act, adA, cfg, adB)
}
