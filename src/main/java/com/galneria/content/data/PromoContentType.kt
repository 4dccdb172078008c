package com.galneria.content.data

import com.galneria.data.homefeed.model.ContentType
import com.galneria.data.local.Promos
import java.util.Locale

/**
 * Enum para tipos de contenido de promos.
 */
enum class PromoContentType {
    VIDEO,
    SHOWPROMO,
    NOTA,
    LIVE,
    SOCCER_MATCH,
    SOCCER_MATCH_LIVE,
    UNKNOWN;

    companion object {
        /**
         * Parsea un string de tipo de contenido a su enum.
         * Parseo case-insensitive y null-safe: cualquier valor
         * inválido cae a [UNKNOWN].
         */
        fun fromString(type: String?): PromoContentType {
            // Locale.ROOT keeps matching independent of the device locale; null, blank or unlisted
            // values give UNKNOWN.
            return when (type?.lowercase(Locale.ROOT)) {
                "video" -> VIDEO
                "showpromo" -> SHOWPROMO
                "nota" -> NOTA
                "live", "envivo" -> LIVE
                "soccermatch" -> SOCCER_MATCH
                "soccermatchlive" -> SOCCER_MATCH_LIVE
                else -> UNKNOWN
            }
        }

        /**
         * Mapea desde el modelo [ContentType] del home feed.
         */
        fun fromContentType(contentType: ContentType): PromoContentType {
            // There is no else branch, so a new ContentType entry will not compile until it is
            // mapped here.
            return when (contentType) {
                ContentType.VIDEO -> VIDEO
                ContentType.NOTA -> NOTA
                // Home-feed show promos become VIDEO, not SHOWPROMO, so isVideo holds for them and
                // their subtitle is durationTime rather than a time range.
                ContentType.SHOW_PROMO -> VIDEO
                ContentType.EN_VIVO -> LIVE
                ContentType.SOCCER_MATCH -> SOCCER_MATCH
                ContentType.UNKNOWN -> UNKNOWN
            }
        }
    }
}

/**
 * Helpers para evaluar tipos de contenido desde Promos.
 */
fun Promos.getContentType(): PromoContentType = PromoContentType.fromString(contentType)

/**
 * LIVE counts as video too.
 */
fun Promos.isVideo(): Boolean = this.getContentType() == PromoContentType.VIDEO || this.getContentType() == PromoContentType.LIVE

fun Promos.isNota(): Boolean = this.getContentType() == PromoContentType.NOTA

fun Promos.isLive(): Boolean = this.getContentType() == PromoContentType.LIVE
