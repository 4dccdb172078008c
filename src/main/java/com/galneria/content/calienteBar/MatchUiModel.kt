/*
 * Carries one match's display values as strings and flags; only the logos and the defaulted
 * trailing fields may be absent.
 */
package com.galneria.content.calienteBar

data class MatchUiModel(
    val id: String,
    val team1Name: String,
    val team2Name: String,
    val score1: String,
    val score2: String,
    val logo1Url: String?,
    val logo2Url: String?,
    val time: String,
    val tournament: String,
    val isLive: Boolean,
    val isFinished: Boolean,
    val winningTeam: WinningTeam = WinningTeam.NONE,
    val localMomio: String? = null,
    val visitMomio: String? = null,
    val drawMomio: String? = null,
    val matchType: String? = null,
    val date: String? = null,
    val originalItem: ItemMarcador? = null
)
