package com.galneria.data.homefeed.model

/**
 * Module model.
 * 
 * Single Responsibility: solo transporta datos del módulo.
 */
data class ModuleModel(
    val viewType: ViewType,
    val headline: String,
    val adUnit: String?,
    val promos: List<PromoModel>,
    val screens: List<ScreenModel>,
    val dataSource: String? = null
)
