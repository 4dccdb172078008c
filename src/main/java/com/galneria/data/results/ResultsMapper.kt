/*
 * Converts results responses into UI models: top chips, result sections, calendar date tabs and
 * per-date calendar sections. mapMain, mapDetail and mapCalendarSections pass each match DTO
 * through mapMatch. mapMatch picks a Soccer, Tennis, Baseball or Formula model from the
 * upper-cased sport type and returns null for any other sport, so those matches are dropped. When
 * a DTO has no id, the id is built from list positions. A title containing NFL switches the stats
 * label to "Posiciones". The object holds no state, so its functions can be called in any order.
 */
package com.galneria.data.results

object ResultsMapper {

    /**
     * Builds one chip per tab that has a usable content URL. The id comes from the tab's position
     * in the original list, so skipped tabs leave gaps: if only tabs 0 and 2 are valid, the chips
     * are chip_0 and chip_2.
     */
    fun mapTopTabs(response: ResultsTabsResponse): List<ResultsTopChipUi> {
        return response.tabs.mapIndexedNotNull { index, dto ->
            val url = dto.contentUrl
            // A null or blank URL drops the tab, because the chip's contentUrl is a non-null
            // String.
            if (url.isNullOrBlank()) return@mapIndexedNotNull null
            // contentMode is chosen case-insensitively: "cad" and "CA" both give CALENDAR_BY_DATE,
            // "web" gives WEB, and null or any other value gives STANDARD_RESULTS.
            ResultsTopChipUi(
                id = "chip_$index",
                title = dto.title.orEmpty(),
                contentUrl = url,
                contentType = dto.contentType,
                firebaseScreen = dto.firebaseScreen,
                contentMode = resolveTopTabMode(dto.contentType)
            )
        }
    }

    /**
     * Modo de panel según tipo de contenido del catálogo de tabs.
     */
    private fun resolveTopTabMode(contentType: String?): ResultsTopTabContentMode =
        when (contentType?.uppercase()) {
            "CAD" -> ResultsTopTabContentMode.CALENDAR_BY_DATE
            "CA" -> ResultsTopTabContentMode.CALENDAR_BY_DATE
            "WEB" -> ResultsTopTabContentMode.WEB
            else -> ResultsTopTabContentMode.STANDARD_RESULTS
        }

    /**
     * Produces one UI section per response section, with ids "section_<i>" by position. Matches
     * with unsupported sports are removed. Items without their own id get "<section>_<item>", so
     * the third item of the first section becomes "0_2".
     */
    fun mapMain(response: ResultsMainResponse): List<ResultSectionUi> {
        return response.sections.mapIndexed { sectionIndex, section ->
            val sectionId = "section_$sectionIndex"
            ResultSectionUi(
                id = sectionId,
                title = section.title.orEmpty(),
                viewAllUrl = section.viewAllUrl,
                calendarUrl = section.calendarUrl,
                statsUrl = section.statsUrl,
                statsLabel = when {
                    // The check ignores case, so a title such as "nfl semana 3" yields
                    // "Posiciones". A null title is treated as empty and yields "Estadísticas".
                    section.title.orEmpty().contains("NFL", ignoreCase = true) -> "Posiciones"
                    else -> "Estadísticas"
                },
                items = section.items.mapIndexedNotNull { itemIndex, dto ->
                    mapMatch(dto, fallbackId = "${sectionIndex}_$itemIndex")
                }
            )
        }
    }

    /**
     * Maps a single detail response to one section with the fixed id "detail_section". It applies
     * the same NFL label rule and match filtering as mapMain, with fallback item ids "detail_<i>".
     */
    fun mapDetail(response: ResultSectionDetailResponse): ResultSectionUi {
        return ResultSectionUi(
            id = "detail_section",
            title = response.title.orEmpty(),
            viewAllUrl = response.viewAllUrl,
            calendarUrl = response.calendarUrl,
            statsUrl = response.statsUrl,
            statsLabel = when {
                response.title.orEmpty().contains("NFL", ignoreCase = true) -> "Posiciones"
                else -> "Estadísticas"
            },
            items = response.items.mapIndexedNotNull { index, dto ->
                mapMatch(dto, fallbackId = "detail_$index")
            }
        )
    }

    /**
     * Tabs with a null or blank key are dropped. isToday holds only for the exact string "1", so
     * values like "true" or " 1" count as false.
     */
    fun mapCalendarDates(response: ResultsCalendarResponse): List<ResultsCalendarDateUi> =
        response.calendarTabs.mapNotNull { tab ->
            val key = tab.key?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            ResultsCalendarDateUi(
                key = key,
                title = tab.title.orEmpty(),
                isToday = tab.today == "1"
            )
        }

    /**
     * Turns each calendar item into its own one-match section. All of these sections share the
     * header's title and URLs, and each is tagged with its item's date key as filterKey.
     */
    fun mapCalendarSections(response: ResultsCalendarResponse): List<ResultSectionUi> {
        // Only the first header is used. With an empty header list, all three URLs stay null and
        // the title comes from the response title, or is empty.
        val header = response.header.firstOrNull()
        // A header that exists but has a null title still falls back to the response title.
        val title = header?.title ?: response.title.orEmpty()
        // Computed once because every section built below shares this title.
        val statsLabel = if (title.contains("NFL", ignoreCase = true)) "Posiciones" else "Estadísticas"
        // Items with no non-blank key, or with an unsupported sport, are skipped. Section ids keep
        // the original index, so the results can be calendar_0 and then calendar_2.
        return response.items.mapIndexedNotNull { index, item ->
            val matchDateKey = itemDateKey(item) ?: return@mapIndexedNotNull null
            // The fallback match id joins key and index: key "k1" at index 4 gives
            // "calendar_k1_4".
            val match = mapMatch(item, fallbackId = "calendar_${matchDateKey}_$index") ?: return@mapIndexedNotNull null
            ResultSectionUi(
                id = "calendar_$index",
                title = title,
                viewAllUrl = header?.viewAllUrl,
                calendarUrl = header?.calendarUrl,
                statsUrl = header?.statsUrl,
                statsLabel = statsLabel,
                items = listOf(match),
                filterKey = matchDateKey
            )
        }
    }

    /**
     * A null or blank key means the item has no date and cannot be placed in a calendar section.
     */
    private fun itemDateKey(item: ResultMatchDto): String? =
        item.key?.takeIf { it.isNotBlank() }

    /**
     * Pairs each set score with the sub-value of the same number and keeps, in order, only the
     * sets where either part is non-blank. For example, set1 "6", set2 null and set3 "4" with
     * empty sub-values give two entries.
     */
    private fun buildTennisSets(
        set1: String?,
        set2: String?,
        set3: String?,
        set4: String?,
        set5: String?,
        sub1: String?,
        sub2: String?,
        sub3: String?,
        sub4: String?,
        sub5: String?
    ): List<ResultMatchUi.TennisSetUi> {
        return listOf(
            ResultMatchUi.TennisSetUi(set1.orEmpty(), sub1.orEmpty()),
            ResultMatchUi.TennisSetUi(set2.orEmpty(), sub2.orEmpty()),
            ResultMatchUi.TennisSetUi(set3.orEmpty(), sub3.orEmpty()),
            ResultMatchUi.TennisSetUi(set4.orEmpty(), sub4.orEmpty()),
            ResultMatchUi.TennisSetUi(set5.orEmpty(), sub5.orEmpty())
        ).filterNot { it.value.isBlank() && it.subValue.isBlank() }
    }

    /**
     * Returns null for any sport type not listed here. Every caller drops a null result through
     * mapIndexedNotNull or an elvis return.
     */
    private fun mapMatch(dto: ResultMatchDto, fallbackId: String): ResultMatchUi? {
        // Upper-casing lets "tenis" match "TENIS". A null sport becomes "", which reaches the else
        // branch and returns null.
        val sport = (dto.sportType ?: "").uppercase()
        // The DTO's own id wins even if it is blank; fallbackId is used only when the id is null.
        val id = dto.id ?: fallbackId
        // Winner and draw flags are true only for the exact lowercase string "true", so "TRUE" or
        // null give false. Three sport types share the Soccer model, Tennis has no draw flag, and
        // Formula carries pilot and team data instead of home and away sides.
        return when (sport) {
            "SOCCER", "AMERICANO", "BASQUET" -> ResultMatchUi.Soccer(
                id = id,
                tournament = dto.tournament,
                homeName = dto.homeName,
                homeLogo = dto.homeLogo,
                homeScore = dto.scoreHome,
                awayName = dto.awayName,
                awayLogo = dto.awayLogo,
                awayScore = dto.scoreAway,
                homeWinner = dto.winnerHome == "true",
                awayWinner = dto.winnerAway == "true",
                isDraw = dto.draw == "true",
                statusText = dto.type,
                dateText = dto.dateShown,
                detailUrl = dto.detailUrl
            )
            "TENIS" -> ResultMatchUi.Tennis(
                id = id,
                tournament = dto.tournament,
                homeName = dto.homeName,
                homeLogo = dto.homeLogo,
                awayName = dto.awayName,
                awayLogo = dto.awayLogo,
                homeSets = buildTennisSets(
                    dto.scr1qL, dto.scr2qL, dto.scr3qL, dto.scr4qL, dto.scr5qL,
                    dto.subSetL1, dto.subSetL2, dto.subSetL3, dto.subSetL4, dto.subSetL5
                ),
                awaySets = buildTennisSets(
                    dto.scr1qV, dto.scr2qV, dto.scr3qV, dto.scr4qV, dto.scr5qV,
                    dto.subSetV1, dto.subSetV2, dto.subSetV3, dto.subSetV4, dto.subSetV5
                ),
                homeWinner = dto.winnerHome == "true",
                awayWinner = dto.winnerAway == "true",
                statusText = dto.type,
                dateText = dto.dateShown,
                detailUrl = dto.detailUrl
            )
            "BEISBOL" -> ResultMatchUi.Baseball(
                id = id,
                tournament = dto.tournament,
                homeName = dto.homeName,
                homeLogo = dto.homeLogo,
                homeRuns = dto.homeRuns,
                homeHits = dto.homeHits,
                homeErrors = dto.homeErrors,
                awayName = dto.awayName,
                awayLogo = dto.awayLogo,
                awayRuns = dto.awayRuns,
                awayHits = dto.awayHits,
                awayErrors = dto.awayErrors,
                homeWinner = dto.winnerHome == "true",
                awayWinner = dto.winnerAway == "true",
                isDraw = dto.draw == "true",
                statusText = dto.type,
                dateText = dto.dateShown,
                detailUrl = dto.detailUrl
            )
            "FORMULAE", "FORMULAUNO" -> ResultMatchUi.Formula(
                id = id,
                eventName = dto.eventName,
                pilotName = dto.pilotName,
                pilotNumber = dto.pilotNumber,
                pilotLogo = dto.pilotLogo,
                teamName = dto.teamName,
                teamLogo = dto.teamLogo,
                position = dto.position,
                points = dto.points,
                statusText = dto.type,
                dateText = dto.dateShown,
                detailUrl = dto.detailUrl
            )
            else -> null
        }
    }
}
