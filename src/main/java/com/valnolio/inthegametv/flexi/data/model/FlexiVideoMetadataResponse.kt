/*
 * Converts a Gson-parsed video metadata payload, whose numeric fields arrive as strings, into the
 * domain FlexiVideoMetadata, with a default for every missing or unparsable field except classId.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata

data class FlexiVideoMetadataResponse(
    @SerializedName("class")
    val classId: String?,
    val enable: Boolean?,
    val fps: String?,
    val width: String?,
    val height: String?,
    val baseUrl: String?
) {
    companion object {
        /**
         * Declared on a nullable receiver so an absent response converts directly; null in gives
         * null out.
         */
        internal fun FlexiVideoMetadataResponse?.toDomain(): FlexiVideoMetadata? {
            if (this == null) return null
            // For example, width "abc" becomes 852, and a null or empty baseUrl falls back to the
            // environment mcURL, then to a fixed default.
            return FlexiVideoMetadata(
                classId = this.classId,
                enable = this.enable ?: false,
                // Frame rates above 30 or unparsable values fall back to 22
                fps = this.fps?.toIntOrNull()
                    ?.takeIf { it <= 30 }
                    ?: 22,
                width = this.width?.toIntOrNull() ?: 852,
                height = this.height?.toIntOrNull() ?: 480,
                baseUrl = this.baseUrl.takeIf { !it.isNullOrEmpty() }
                    ?: (LibraryModule.environment.mcURL ?: "https://stream.example/")
            )
        }
    }
}
