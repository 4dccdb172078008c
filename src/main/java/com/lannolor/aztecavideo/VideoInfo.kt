/*
 * Holds everything needed to play one video, including content and audio URLs, ad tag, asset keys,
 * texts, image, flags and tokens. It passes between Android components as a Parcelable. An
 * instance is built empty, from a URL, from a Lode through buildFrom, or from a Parcel. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. audioContent,
 * isPreview and firebase are not written, so after a round trip they hold their defaults.
 */
package com.lannolor.aztecavideo

import android.os.Parcel
import android.os.Parcelable
import com.lannolor.aztecavideo.model.SafeModeToken
import com.lannolor.common.Lode
import java.util.Locale

class VideoInfo() : Parcelable {

    var urlContent = ""
    var audioContent = ""
    var vastTag = ""
    var license: String = ""
    var videoAssetKey = ""
    var imadaiKey = ""
    var title: String = ""
    var descripcion: String = ""
    var image = ""
    var autoPlayOnCast = true
    var firebase = Lode()
    var positionVideo: Long = 0
    var isLive: Boolean = false
    var isPreview: Boolean = false
    var fullScreen: Boolean = false

    var assetkey: String? = null

    var safeModeToken: SafeModeToken? = null
    var urlSafeConfig: String? = null
    var token: String? = null


    constructor(url: String) : this() {
        urlContent = url
    }

    companion object CREATOR : Parcelable.Creator<VideoInfo> {

        /**
         * Shared across the process and identity by default. A replacement affects the vastTag of
         * every later buildFrom call.
         */
        var stringInterceptor: (String) -> String = { it }
        override fun createFromParcel(parcel: Parcel): VideoInfo {
            return VideoInfo(parcel)
        }

        override fun newArray(size: Int): Array<VideoInfo?> {
            return arrayOfNulls(size)
        }

        fun buildFrom(lode: Lode): VideoInfo {
            return VideoInfo().apply {
                title = lode.getString("title")
                audioContent = lode.getString("audio")
                urlContent = lode.getString("video")
                vastTag = lode.getString("vast").addDAR()
                videoAssetKey = lode.getString("asset_id")
                imadaiKey = lode.getString("imadai")
                descripcion = lode.getString("description")
                // Compares case-insensitively by substring, so "TRUE" or "True" gives true and an
                // empty value gives false.
                isLive = (lode.getString("is_live") == "true" || lode.getString("is_live")
                    .lowercase(Locale.ROOT).contains("true"))
                isPreview = (lode.getString("is_preview") == "true" || lode.getString("is_preview")
                    .lowercase(Locale.ROOT).contains("true"))
                // Uses "image" when it is non-empty, otherwise falls back to "thumbnail".
                image = lode.getString(if (lode.getString("image").isEmpty()) "thumbnail" else "image")
                // Exact match only, so "True" gives false here, unlike isLive.
                fullScreen = lode.getString("fullscreen_only") == "true"
                // Overrides the default of true: any value other than exactly "true", including an
                // empty one, gives false.
                autoPlayOnCast = lode.getString("autoplay_on_cast") == "true"
                // Prefers "asset_id" and falls back to "asset_key" when it is empty.
                assetkey = lode.getString(if (lode.getString("asset_id").isEmpty()) "asset_key" else "asset_id")
                token = lode.getString("token")
                safeModeToken = SafeModeToken.CREATOR.fromMap(lode.getMap("safeModeToken"))
            }
        }

        private fun String.addDAR(): String {
            return stringInterceptor(this)
        }
    }

    constructor(parcel: Parcel) : this() {
        urlContent = parcel.readString() ?: ""
        vastTag = parcel.readString() ?: ""
        license = parcel.readString() ?: ""
        videoAssetKey = parcel.readString() ?: ""
        imadaiKey = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        descripcion = parcel.readString() ?: ""
        // This is a non-null cast, which holds because writeToParcel always writes positionVideo
        // as a Long at this position.
        positionVideo = parcel.readValue(Long::class.java.classLoader) as Long
        // The safe cast falls back to false if the value read is null or not a Boolean.
        isLive = parcel.readValue(Boolean::class.java.classLoader) as? Boolean ?: false
        image = parcel.readString() ?: ""
        fullScreen = parcel.readValue(Boolean::class.java.classLoader) as? Boolean ?: false
        assetkey = parcel.readString()
        // Falls back to true, matching the field default.
        autoPlayOnCast = parcel.readValue(Boolean::class.java.classLoader) as? Boolean ?: true
        safeModeToken = parcel.readParcelable(SafeModeToken::class.java.classLoader)
        urlSafeConfig = parcel.readString()
        token = parcel.readString()

    }

    /**
     * Adding or reordering a field here requires the same change in the Parcel constructor, or
     * every later field reads the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(urlContent)
        parcel.writeString(vastTag)
        parcel.writeString(license)
        parcel.writeString(videoAssetKey)
        parcel.writeString(imadaiKey)
        parcel.writeString(title)
        parcel.writeString(descripcion)
        parcel.writeValue(positionVideo)
        parcel.writeValue(isLive)
        parcel.writeString(image)
        parcel.writeValue(fullScreen)
        parcel.writeString(assetkey)
        parcel.writeValue(autoPlayOnCast)
        parcel.writeParcelable(safeModeToken, flags)
        parcel.writeString(urlSafeConfig)
        parcel.writeString(token)
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "{urlContent='$urlContent', title='$title', vastTag='$vastTag', imadaiKey='$imadaiKey',  isLive='$isLive', description='$descripcion', safeModeToken=${safeModeToken}}"
    }


}
