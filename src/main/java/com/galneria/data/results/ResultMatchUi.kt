/*
 * Defines display models for sports results as a sealed family with one variant per sport, so a
 * `when` over ResultMatchUi must cover all four. Every variant carries the shared id, status, date
 * and detail link, so a list can treat them alike and branch only for sport-specific fields.
 * Scores are stored as nullable strings and winner or draw flags as plain booleans, and nothing
 * here derives or checks them.
 */
package com.galneria.data.results

/**
 * Modelos UI para mostrar resultados deportivos.
 */
sealed interface ResultMatchUi {
    /**
     * The only shared field that can't be null.
     */
    val id: String
    /**
     * Status, date and detail link are all optional, so every variant's consumer has to handle a
     * missing value.
     */
    val statusText: String?
    val dateText: String?
    val detailUrl: String?

    data class Soccer(
        override val id: String,
        val tournament: String?,
        val homeName: String?,
        val homeLogo: String?,
        val homeScore: String?,
        val awayName: String?,
        val awayLogo: String?,
        val awayScore: String?,
        val homeWinner: Boolean,
        val awayWinner: Boolean,
        val isDraw: Boolean,
        override val statusText: String?,
        override val dateText: String?,
        override val detailUrl: String?
    ) : ResultMatchUi

    /**
     * Tennis uses a list of sets per side instead of a single score, and nothing here requires the
     * two lists to be the same length.
     */
    data class Tennis(
        override val id: String,
        val tournament: String?,
        val homeName: String?,
        val homeLogo: String?,
        val awayName: String?,
        val awayLogo: String?,
        val homeSets: List<TennisSetUi>,
        val awaySets: List<TennisSetUi>,
        val homeWinner: Boolean,
        val awayWinner: Boolean,
        override val statusText: String?,
        override val dateText: String?,
        override val detailUrl: String?
    ) : ResultMatchUi

    /**
     * Baseball keeps runs, hits and errors per side, and isDraw sits beside both winner flags as
     * an independent field.
     */
    data class Baseball(
        override val id: String,
        val tournament: String?,
        val homeName: String?,
        val homeLogo: String?,
        val homeRuns: String?,
        val homeHits: String?,
        val homeErrors: String?,
        val awayName: String?,
        val awayLogo: String?,
        val awayRuns: String?,
        val awayHits: String?,
        val awayErrors: String?,
        val homeWinner: Boolean,
        val awayWinner: Boolean,
        val isDraw: Boolean,
        override val statusText: String?,
        override val dateText: String?,
        override val detailUrl: String?
    ) : ResultMatchUi

    /**
     * Formula holds one pilot's result rather than two sides, so position and points replace the
     * winner flags.
     */
    data class Formula(
        override val id: String,
        val eventName: String?,
        val pilotName: String?,
        val pilotNumber: String?,
        val pilotLogo: String?,
        val teamName: String?,
        val teamLogo: String?,
        val position: String?,
        val points: String?,
        override val statusText: String?,
        override val dateText: String?,
        override val detailUrl: String?
    ) : ResultMatchUi

    /**
     * subValue defaults to an empty string, so TennisSetUi("6") carries "" as its subValue.
     */
    data class TennisSetUi(
        val value: String,
        val subValue: String = ""
    )
}
