package com.galneria.data.homefeed.provider

import android.content.Context

/**
 * Extension function to easily access HomeFeedProvider from Context
 */
fun Context.homeFeedProvider(): HomeFeedProvider {
    // Calls getInstance each time; this function keeps no provider of its own.
    return HomeFeedProvider.getInstance(this)
}
