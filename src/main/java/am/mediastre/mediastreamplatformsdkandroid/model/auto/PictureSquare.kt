/*
 * Holds an optional square picture string.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class PictureSquare(
    val square: String?
)
