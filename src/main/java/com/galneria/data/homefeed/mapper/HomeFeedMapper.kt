package com.galneria.data.homefeed.mapper

import com.galneria.data.homefeed.api.BreakingNewsDto
import com.galneria.data.homefeed.api.ConfigDto
import com.galneria.data.homefeed.api.HomeResponseDto
import com.galneria.data.homefeed.api.LoginConfigDto
import com.galneria.data.homefeed.api.ModuleDto
import com.galneria.data.homefeed.api.PreviewDetailsDto
import com.galneria.data.homefeed.api.PromoDto
import com.galneria.data.homefeed.api.ScreenDto
import com.galneria.data.homefeed.api.TagDto
import com.galneria.data.homefeed.model.BreakingNewsModel
import com.galneria.data.homefeed.model.ConfigModel
import com.galneria.data.homefeed.model.ContentType
import com.galneria.data.homefeed.model.HomeFeedModel
import com.galneria.data.homefeed.model.LoginConfigModel
import com.galneria.data.homefeed.model.ModuleModel
import com.galneria.data.homefeed.model.PreviewDetailsModel
import com.galneria.data.homefeed.model.PromoModel
import com.galneria.data.homefeed.model.ScreenModel
import com.galneria.data.homefeed.model.TagModel
import com.galneria.data.homefeed.model.ViewType

/**
 * Converts raw DTO objects from the API into pure domain models.
 *
 * ```
 * val domain: HomeFeedModel = HomeFeedMapper.toDomain(responseDto)
 * ```
 */
object HomeFeedMapper {

    // ─── Root ────────────────────────────────────────────────────────────────────

    fun toDomain(dto: HomeResponseDto): HomeFeedModel = HomeFeedModel(
        breakingNews = dto.breakingNews.map { toDomain(it) },
        config = toDomain(dto.config),
        modules = dto.modules.map { toDomain(it) },
    )

    // ─── BreakingNews ────────────────────────────────────────────────────────────

    fun toDomain(dto: BreakingNewsDto): BreakingNewsModel = BreakingNewsModel(
        id = dto.id,
        title = dto.title,
        url = dto.url,
        timestamp = dto.timestamp,
    )

    // ─── Config ──────────────────────────────────────────────────────────────────

    fun toDomain(dto: ConfigDto): ConfigModel = ConfigModel(
        login = toDomain(dto.login),
    )

    /**
     * The arguments are positional, so their order must follow LoginConfigModel's constructor. If
     * that constructor's parameters were reordered and the types still fit, private and privateCfg
     * would be swapped silently, with no compile error.
     */
    fun toDomain(dto: LoginConfigDto): LoginConfigModel = LoginConfigModel(
        dto.private,
        dto.privateCfg,
    )

    // ─── Module ──────────────────────────────────────────────────────────────────

    fun toDomain(dto: ModuleDto): ModuleModel = ModuleModel(
        viewType = parseViewType(dto.view),
        headline = dto.headline ?: "",
        adUnit = dto.adUnit,
        promos = dto.promos?.map { toDomain(it) } ?: emptyList(),
        screens = dto.screens?.map { toDomain(it) } ?: emptyList(),
        dataSource = dto.data?.source,
    )

    // ─── Promo ───────────────────────────────────────────────────────────────────

    fun toDomain(dto: PromoDto): PromoModel = PromoModel(
        id = dto.id ?: "",
        title = dto.title ?: "",
        contentType = parseContentType(dto.contentType),
        image = dto.image ?: "",
        permanentLink = dto.linkPermanente ?: "",
        section = dto.section ?: "",
        site = dto.site ?: "",
        author = dto.author ?: "",
        publicationDate = dto.publicationDate ?: "",
        durationTime = dto.durationTime,
        matchDate = dto.matchDate,
        matchTime = dto.matchTime,
        isHighlighted = dto.highlighted ?: false,
        tags = dto.tags?.map { toDomain(it) } ?: emptyList(),
        previewDetails = dto.previewDetails?.let { toDomain(it) },
        surveyEnable = dto.surveyEnable,
        startTime = dto.startTime?.toLongOrNull(),
        endTime = dto.endTime?.toLongOrNull(),
        isRestricted = dto.private,
        video = dto.video,
        contenido = dto.contenido,
    )

    // ─── Tag ─────────────────────────────────────────────────────────────────────

    fun toDomain(dto: TagDto): TagModel = TagModel(
        name = dto.name ?: "",
        type = dto.type ?: "",
        color = dto.color ?: "",
    )

    // ─── PreviewDetails ──────────────────────────────────────────────────────────

    fun toDomain(dto: PreviewDetailsDto): PreviewDetailsModel = PreviewDetailsModel(
        description = dto.description ?: "",
        imageBackground = dto.imageBackground ?: "",
        logo = dto.logo ?: "",
    )

    // ─── Screen ──────────────────────────────────────────────────────────────────

    fun toDomain(dto: ScreenDto): ScreenModel = ScreenModel(
        id = dto.id ?: "",
        name = dto.name ?: "",
        url = dto.url ?: "",
    )

    // ─── Enum parsers ────────────────────────────────────────────────────────────

    fun parseViewType(view: String?): ViewType = when (view) {
        "posterCarousel"   -> ViewType.POSTER_CAROUSEL
        "simpleSlider"     -> ViewType.SIMPLE_SLIDER
        "slider"           -> ViewType.SLIDER
        "mediumSlider"     -> ViewType.MEDIUM_SLIDER
        "livePrograming"   -> ViewType.LIVE_PROGRAMMING
        "carousel"         -> ViewType.CAROUSEL
        "tabs"             -> ViewType.TABS
        "barraCaliente"    -> ViewType.BARRA_CALIENTE
        "adBanner"         -> ViewType.AD_BANNER
        else               -> ViewType.UNKNOWN
    }

    /**
     * Matching happens after lowercasing, so "Video", "VIDEO" and "video" all give VIDEO, and both
     * "EnVivo" and "en_vivo" give EN_VIVO. parseViewType above matches case-sensitively, so
     * "Carousel" there gives UNKNOWN, not CAROUSEL.
     */
    fun parseContentType(type: String?): ContentType = when (type?.lowercase()) {
        // A null type makes type?.lowercase() null, which this branch catches. It gives the same
        // UNKNOWN result as the else branch.
        null               -> ContentType.UNKNOWN
        "video"            -> ContentType.VIDEO
        "nota"             -> ContentType.NOTA
        "envivo", "en_vivo"-> ContentType.EN_VIVO
        "showpromo"        -> ContentType.SHOW_PROMO
        "soccermatch"      -> ContentType.SOCCER_MATCH
        else               -> ContentType.UNKNOWN
    }
}
