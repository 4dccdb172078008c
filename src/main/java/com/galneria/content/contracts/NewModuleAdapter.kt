package com.galneria.content.contracts

import com.galneria.data.homefeed.model.ModuleModel
import com.galneria.data.homefeed.model.ViewType

/**
 * Envuelve un ModuleModel del formato nuevo (campos ingleses, enum ViewType)
 * y lo expone como IContentModule, traduciendo el ViewType al string legacy.
 */
class NewModuleAdapter(private val module: ModuleModel) : IContentModule {
    /**
     * Exhaustive when over ViewType with no else, so a new enum value fails compilation until it
     * is mapped here. Several strings differ from the enum names (TABS is "contentMenu", CAROUSEL is
     * "portraitLargeSliderThumbs"), so they cannot be derived from name.
     */
    override val viewType: String get() = when (module.viewType) {
        ViewType.BARRA_CALIENTE -> "barraCaliente"
        ViewType.AD_BANNER -> "adBanner"
        ViewType.POSTER_CAROUSEL -> "portraitCarousel"
        ViewType.TABS -> "contentMenu"
        ViewType.SLIDER -> "slider"
        ViewType.CAROUSEL -> "portraitLargeSliderThumbs"
        ViewType.SIMPLE_SLIDER -> "simpleSlider"
        ViewType.MEDIUM_SLIDER -> "videoSlider"
        ViewType.LIVE_PROGRAMMING -> "livePrograming"
        ViewType.UNKNOWN -> "unknown"
    }
    override val headline: String get() = module.headline
    /**
     * A missing ad unit becomes an empty string to keep the non-null contract.
     */
    override val adUnit: String get() = module.adUnit ?: ""
    override val dataSource: String get() = module.dataSource.orEmpty()
    override val promos: List<IContentPromo> get() = module.promos.map(::NewPromoAdapter)
    override val screens: List<IContentScreen> get() = module.screens.map(::NewScreenAdapter)
}
