/*
 * Four outcome values: either of two teams, a draw, or NONE.
 */
package com.galneria.content.calienteBar

enum class WinningTeam { TEAM1, TEAM2, DRAW, NONE }
