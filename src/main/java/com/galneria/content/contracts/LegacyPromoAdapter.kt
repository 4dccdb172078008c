/*
 * Exposes a legacy Promos record through IContentPromo, passing most fields straight through on
 * every read.
 */
package com.galneria.content.contracts

import com.galneria.data.local.Promos

class LegacyPromoAdapter(private val promos: Promos) : IContentPromo {
    override val id: String get() = promos.id
    override val title: String get() = promos.title
    override val contentType: String get() = promos.contentType
    override val image: String get() = promos.image
    override val source: String get() = promos.source
    /**
     * A missing video becomes an empty string, as in the new adapter.
     */
    override val videoUrl: String get() = promos.video.orEmpty()
    override val permanentLink: String get() = promos.linkPermanente
    override val section: String get() = promos.section
    override val site: String get() = promos.site
    override val author: String get() = promos.author
    override val publicationDate: String get() = promos.publicationDate
    override val isHighlighted: Boolean get() = promos.highlighted
    /**
     * Always null for legacy promos.
     */
    override val durationTime: String? get() = null
    /**
     * Null when the promo has no mainMedia or mainMedia has no vast value.
     */
    override val vastTag: String? get() = promos.mainMedia?.vast
}
