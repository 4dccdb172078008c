package com.valnolio.inthegametv.flexi.domain.model

/** One cell of a Flexi layout: its kind, its value (text, image or video URL) and its actions. */
class FlexiElement(
    val type: FlexiColumnKind,
    val value: String?,
    val valuePreprocessed: String = value ?: "",
    val actions: List<FlexiAction> = emptyList()
) {
    private var modified: String? = null

    /** Last-Modified of the element's video, once checked. */
    val lastModified: String? get() = modified

    fun setLastModified(lastModified: String) {
        modified = lastModified
    }
}
