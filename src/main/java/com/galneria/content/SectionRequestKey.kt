/*
 * Bundles page, dropdown, URL and refresh counter into one value-equal key.
 */
package com.galneria.content

data class SectionRequestKey(
    val pageIndex: Int,
    val dropDownIndex: Int,
    val resolvedUrl: String,
    val refreshTrigger: Long
)
