/*
 * Enumerates nine named view kinds plus UNKNOWN, with ordinals following declaration order.
 */
package com.galneria.data.homefeed.model

enum class ViewType {
    BARRA_CALIENTE,
    AD_BANNER,
    POSTER_CAROUSEL,
    TABS,
    SLIDER,
    CAROUSEL,
    SIMPLE_SLIDER,
    LIVE_PROGRAMMING,
    MEDIUM_SLIDER,
    UNKNOWN
}
