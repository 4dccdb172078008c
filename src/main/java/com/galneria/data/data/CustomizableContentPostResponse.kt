/*
 * Reply to a post: im, channel id and item count.
 */
package com.galneria.data.data

data class CustomizableContentPostResponse(
    val im: String,
    val channelId: String,
    val itemCount: Int
)
