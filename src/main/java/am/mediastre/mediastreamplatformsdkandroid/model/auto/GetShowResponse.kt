/*
 * Top-level show response whose data field may be null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class GetShowResponse(
    val data: GetShowData?
)
