/*
 * Wraps the paginated episodes result, which may be null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class GetEpisodesData(
    val getEpisodesPaginated: GetEpisodesPaginated?
)
