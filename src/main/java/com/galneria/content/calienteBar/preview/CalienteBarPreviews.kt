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

//region Previews
@Preview(showBackground = true)
@Composable
fun PreviewCalienteLoading() {
    BarraCalienteContent(uiState = CalienteBarUiState.Loading)
}

@Preview(showBackground = true)
@Composable
fun PreviewCalienteSuccess() {
    // Arguments are positional, so each value lands by its place in the MatchUiModel constructor;
    // reordering its parameters would shift these strings into other fields without a compile
    // error.
    val dummyMatches = listOf(
        MatchUiModel(
            "1", "America", "Chivas", "2", "1", null, null, "45'", "Liga MX", true, 
            false, null, "+120", "-150", "+200", "En Vivo", "Hoy 20:00"
        ),
        MatchUiModel(
            "2", "Liverpool FC", "Manchester United", "0", "0", null, null, "20:00", "Premier League", false, 
            false, null, "-200", "+300", "+250", "MinXMin", "Manana 14:00"
        )
    )
    BarraCalienteContent(uiState = CalienteBarUiState.Success(dummyMatches))
}

@Preview(showBackground = true, backgroundColor = 0xFFF0F0F0)
@Composable
fun PreviewScoreboardCarousel() {
    val dummy = ScoreboardItemUi(
        id = "1",
        league = "Inglaterra - Premier League",
        team1Name = "EVE",
        team1ImageUrl = "https://upload.wikimedia.org/wikipedia/en/thumb/7/7c/Everton_FC_logo.svg/1200px-Everton_FC_logo.svg.png",
        team1Score = "1",
        team2Name = "BOU",
        team2ImageUrl = "https://upload.wikimedia.org/wikipedia/en/thumb/e/e5/AFC_Bournemouth_%282013%29.svg/1200px-AFC_Bournemouth_%282013%29.svg.png",
        team2Score = "0",
        matchTime = "Feb 10 13:30",
        period = "mxm",
        isLive = true,
        markers = ItemMarcador()
    )
    
    // This colour matches the preview backgroundColor, so the carousel sits on the same grey.
    androidx.compose.material3.Surface(color = Color(0xFFF0F0F0)) {
        // The second item copies the first with a new id and a 2-2 score, so the carousel shows
        // both a 1-0 and a level scoreline.
        ScoreboardCarousel(
            items = listOf(dummy, dummy.copy(id = "2", team1Score = "2", team2Score = "2")),
            onItemClick = {}
        )
    }
}
//endregion
