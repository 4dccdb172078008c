package com.valnolio.inthegametv.flexi

import android.view.View

/** Drives the Flexi on screen: which component gets focus first, analytics, gallery and closing. */
interface FlexiController {
    val initialFocus: View?
    fun sendEngageAnalytics(component: View, onClick: Boolean)
    fun displayGalleryItem(id: String, values: List<String>)
    fun closeCurrentFlexi()
}
