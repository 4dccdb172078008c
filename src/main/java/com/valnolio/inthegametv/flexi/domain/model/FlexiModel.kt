package com.valnolio.inthegametv.flexi.domain.model

/** A Flexi: objects laid out in rows and columns, plus the elements of its gallery. */
data class FlexiModel(
    val id: String?,
    val objects: List<FlexiObject>?,
    val objectsGallery: List<FlexiElement>?
)

data class FlexiObject(val rows: List<FlexiRow>)

data class FlexiRow(val columns: List<FlexiColumn>)

data class FlexiColumn(val element: FlexiElement?)
