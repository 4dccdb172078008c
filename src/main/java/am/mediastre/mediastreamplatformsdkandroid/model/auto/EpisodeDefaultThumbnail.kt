/*
 * Holds an episode thumbnail URL that may be null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class EpisodeDefaultThumbnail(
    val url: String?
)
