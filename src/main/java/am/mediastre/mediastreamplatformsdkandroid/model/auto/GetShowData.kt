/*
 * Show payload with an optional list of seasons.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class GetShowData(
    val getSeasons: List<Season>?
)
