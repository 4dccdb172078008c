/*
 * Scoreboard row in which every display field is required and non-null.
 */
package com.galneria.content.calienteBar

data class ScoreboardItemUi(
    val id: String,
    val leagueName: String,
    val homeTeamName: String,
    val homeTeamLogo: String,
    val homeScore: String,
    val awayTeamName: String,
    val awayTeamLogo: String,
    val awayScore: String,
    val matchTime: String,
    val matchStatus: String,
    val isLive: Boolean,
    val originalItem: ItemMarcador
)
