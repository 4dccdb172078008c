package am.mediastre.mediastreamplatformsdkandroid.model.auto

/**
 * One season of a podcast show (GetShowData.getSeasons); its picture may be null.
 */
data class Season(
    val id: String?,
    val title: String?,
    val picture: PictureSquare?
)
