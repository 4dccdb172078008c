/*
 * Renders Compose tooling previews of the bar content and its scoreboard carousel from hand-built
 * data, with no running app. The loading and success previews pass a CalienteBarUiState straight
 * into BarraCalienteContent, so they test only how it draws each state. The carousel preview
 * builds one ScoreboardItemUi and a changed copy of it, then passes both to ScoreboardCarousel.
 */
package com.galneria.content.calienteBar.preview

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.galneria.content.calienteBar.BarraCalienteContent
import com.galneria.content.calienteBar.CalienteBarUiState
import com.galneria.content.calienteBar.ItemMarcador
import com.galneria.content.calienteBar.MatchUiModel
import com.galneria.content.calienteBar.ScoreboardCarousel
import com.galneria.content.calienteBar.ScoreboardItemUi
import com.galneria.content.calienteBar.WinningTeam

//region Previews
@Preview(showBackground = true)
@Composable
fun PreviewCalienteLoading() {
    // Shows how BarraCalienteContent draws the Loading state, which carries no match data.
    BarraCalienteContent(uiState = CalienteBarUiState.Loading)
}

@Preview(showBackground = true)
@Composable
fun PreviewCalienteSuccess() {
    // The arguments are positional, so their order must follow MatchUiModel's constructor. The two
    // matches differ in the tenth argument (true versus false) and in their text values.
    val dummyMatches = listOf(
        MatchUiModel(
            "1", "America", "Chivas", "2", "1", null, null, "45'", "Liga MX", true, 
            false, WinningTeam.NONE, "+120", "-150", "+200", "En Vivo", "Hoy 20:00"
        ),
        MatchUiModel(
            "2", "Liverpool FC", "Manchester United", "0", "0", null, null, "20:00", "Premier League", false, 
            false, WinningTeam.NONE, "-200", "+300", "+250", "MinXMin", "Manana 14:00"
        )
    )
    // Success wraps the whole list, so BarraCalienteContent gets both matches at once.
    BarraCalienteContent(uiState = CalienteBarUiState.Success(dummyMatches))
}

/**
 * This backgroundColor is the same value the Surface below uses, so the canvas and the surface
 * match.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF0F0F0)
@Composable
fun PreviewScoreboardCarousel() {
    // Named arguments are used here, unlike MatchUiModel above. originalItem gets a
    // default-constructed ItemMarcador.
    val dummy = ScoreboardItemUi(
        id = "1",
        leagueName = "Inglaterra - Premier League",
        homeTeamName = "EVE",
        homeTeamLogo = "https://upload.wikimedia.org/wikipedia/en/thumb/7/7c/Everton_FC_logo.svg/1200px-Everton_FC_logo.svg.png",
        homeScore = "1",
        awayTeamName = "BOU",
        awayTeamLogo = "https://upload.wikimedia.org/wikipedia/en/thumb/e/e5/AFC_Bournemouth_%282013%29.svg/1200px-AFC_Bournemouth_%282013%29.svg.png",
        awayScore = "0",
        matchTime = "Feb 10 13:30",
        matchStatus = "mxm",
        isLive = true,
        originalItem = ItemMarcador()
    )
    
    androidx.compose.material3.Surface(color = Color(0xFFF0F0F0)) {
        // The second item is a copy that changes only id and both scores, so names, logos, time,
        // status and the live flag stay the same. onItemClick does nothing.
        ScoreboardCarousel(
            items = listOf(dummy, dummy.copy(id = "2", homeScore = "2", awayScore = "2")),
            onItemClick = {}
        )
    }
}
//endregion
