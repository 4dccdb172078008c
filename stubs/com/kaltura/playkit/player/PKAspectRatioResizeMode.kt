// Stand-in for Kaltura PlayKit's com.kaltura.playkit.player.PKAspectRatioResizeMode (not served on
// Maven Central): how the video surface fills its view.
package com.kaltura.playkit.player

@Suppress("EnumEntryName")
enum class PKAspectRatioResizeMode {
    fit, fill
}
