package com.galneria.data.homefeed.provider

import android.content.Context

/**
 * Function to easily access HomeFeedProvider from a Context
 */
fun homeFeedProvider(context: Context): HomeFeedProvider {
    // Calls getInstance each time; this function keeps no provider of its own.
    return HomeFeedProvider.getInstance(context)
}
