package com.galneria.data.homefeed.model

/**
 * HomeFeed model.
 * 
 * Single Responsibility: solo transporta datos del home feed.
 */
data class HomeFeedModel(
    val breakingNews: List<BreakingNewsModel>,
    val config: ConfigModel,
    val modules: List<ModuleModel>
)
