package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem

/** The reels feed's items in page order: reels are added as the list loads, failed ad slots removed. */
class DynamicMediaProvider {
    private val items = mutableListOf<ReelItem>()

    val itemCount: Int get() = items.size

    fun addItem(item: ReelItem) {
        items += item
    }

    fun removeItemAt(position: Int) {
        items.removeAt(position)
    }

    fun getReelItem(position: Int): ReelItem? = items.getOrNull(position)

    fun getItemPositionById(id: String): Int? = items.indexOfFirst { it.id == id }.takeIf { it >= 0 }
}
