package am.mediastre.mediastreamplatformsdkandroid.model.auto

/**
 * One page of a season's episodes; the list may be null.
 */
data class GetEpisodesPaginated(
    val episodes: List<Episode>?
)
