/*
 * Names the five kinds a FlexiElement can be, as its type.
 */
package com.valnolio.inthegametv.flexi.domain.model

enum class FlexiColumnKind {
    TEXT, IMAGE, GIF, VIDEO, BUTTON
}
