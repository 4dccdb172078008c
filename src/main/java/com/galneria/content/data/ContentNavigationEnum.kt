/*
 * Maps layout identifier strings to enum entries, each holding the id it is matched against.
 */
package com.galneria.content.data

enum class ContentNavigationEnum(val id: String) {
    CALIENTE_BAR("barraCaliente"),
    AD_BANNER("adBanner"),
    POSTER_CAROUSEL("portraitCarousel"),
    TABS("contentMenu"),
    SIMPLELISTTHUMBS("simpleListThumbs"),
    MATCHSLIDER("slider"),
    SIMPLESLIDER("simpleSlider"),
    PORTRAITSIMPLELISTTHUMBS("portraitSimpleListThumbs"),
    VIDEOSLIDER("videoSlider"),
    SIMPLELIST("simpleList"),
    SLIDERTHUMBS("sliderThumbs"),
    PORTRAITSLIDERTHUMBS("portraitSliderThumbs"),
    PORTRAITLARGESLIDERTHUMS("portraitLargeSliderThumbs"),
    ARTICLE("article");

    companion object {
        fun fromId(id: String): ContentNavigationEnum? {
            // Trims only the incoming id and compares ignoring case, so " SLIDER " returns
            // MATCHSLIDER; an unmatched id returns null.
            return entries.firstOrNull { id.trim().equals(it.id, ignoreCase = true) }
        }
    }

    /**
     * Instance method that ignores its receiver and checks only the argument through fromId.
     */
    fun isKnownType(id: String) = fromId(id) != null
}
