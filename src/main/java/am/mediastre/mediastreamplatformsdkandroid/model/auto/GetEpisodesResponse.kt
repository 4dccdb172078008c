/*
 * Top-level episodes response whose data field may be null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class GetEpisodesResponse(
    val data: GetEpisodesData?
)
