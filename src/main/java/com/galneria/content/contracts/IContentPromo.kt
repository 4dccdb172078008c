/*
 * Common promo contract that the legacy and new promo adapters implement.
 */
package com.galneria.content.contracts

interface IContentPromo {
    val id: String
    val title: String
    val contentType: String
    val image: String
    val videoUrl: String
    val source: String
    val permanentLink: String
    val section: String
    val site: String
    val author: String
    val publicationDate: String
    val isHighlighted: Boolean
    /**
     * Nullable because the legacy adapter always returns null here.
     */
    val durationTime: String?
    val vastTag: String?
}
