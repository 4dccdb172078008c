package com.galneria.content.contracts

import com.galneria.data.homefeed.model.PromoModel

/**
 * Envuelve un PromoModel del formato nuevo y lo expone como [IContentPromo].
 *
 * Así se pueden consumir tanto el formato nuevo como el legacy sin conocer
 * sus diferencias (nombres de campo, tipos, valores por defecto).
 */
class NewPromoAdapter(private val promo: PromoModel) : IContentPromo {
    /**
     * Every property reads the wrapped PromoModel on each access; nothing is captured at
     * construction.
     */
    override val id: String get() = promo.id
    override val title: String get() = promo.title
    /** Convierte el enum al nombre en minúsculas y sin guiones bajos que usaban las vistas legacy. */
    override val contentType: String get() = promo.contentType.name.lowercase().replace("_", "")
    override val image: String get() = promo.image
    /** En el formato nuevo no existe campo "source", se usa "contenido" con fallback al permalink. */
    override val source: String get() = promo.contenido ?: promo.permanentLink
    /**
     * The new field video maps to videoUrl; a missing one becomes an empty string.
     */
    override val videoUrl: String get() = promo.video.orEmpty()
    /**
     * Also the fallback for source when contenido is null, so both can hold the same link.
     */
    override val permanentLink: String get() = promo.permanentLink
    override val section: String get() = promo.section
    override val site: String get() = promo.site
    override val author: String get() = promo.author
    override val publicationDate: String get() = promo.publicationDate
    override val isHighlighted: Boolean get() = promo.isHighlighted
    /**
     * Passed through as-is, null included; the legacy adapter never supplies a duration.
     */
    override val durationTime: String? get() = promo.durationTime
    /** El formato nuevo no expone VAST tag por aquí. */
    override val vastTag: String? get() = null
}
