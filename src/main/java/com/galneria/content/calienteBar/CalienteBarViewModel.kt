/*
 * Loads a catalog of sports and their leagues from one URL when created. It then loads matches
 * from the URL of whichever sport or league is chosen, and publishes everything through one
 * uiState flow. The init coroutine moves the state from Loading to Error, Empty or Success. After
 * that, the selection methods act only on Success: they copy the state with the new choice and
 * pass a URL to loadMatches, which cancels any earlier match request. Both fetches suspend on
 * httpGet through continuation wrappers.
 */
package com.galneria.content.calienteBar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * State of one Caliente bar: loads the sports of [urlMarcadores] (brand, sports and their
 * leagues), then the matches of the selected sport, or of the league picked in the sheet.
 */
class CalienteBarViewModel(
    private val urlMarcadores: String
) : ViewModel() {

    private val _uiState = MutableStateFlow<CalienteBarUiState>(CalienteBarUiState.Loading)
    val uiState: StateFlow<CalienteBarUiState> = _uiState.asStateFlow()

    /**
     * This is the match request in flight, kept so that a newer selection can cancel it before its
     * result lands.
     */
    private var matchesJob: Job? = null

    init {
        viewModelScope.launch {
            val data = fetchData()
            // A null catalog ends in Error, and nothing else is loaded.
            if (data == null) {
                _uiState.value = CalienteBarUiState.Error(message = "No se pudieron cargar los deportes")
                return@launch
            }
            // Sports with neither an id nor a title are dropped, so this list can be shorter than
            // marcadoresList.
            val sports = data.marcadoresList.orEmpty().mapNotNull { it.toSportUiModel() }
            val firstSport = sports.firstOrNull()
            if (firstSport == null) {
                _uiState.value = CalienteBarUiState.Empty
                return@launch
            }
            val matches = firstSport.matchesUrl()?.let { fetchMatchesForUrl(it) }
            // Empty is chosen only when there is nothing to show and nothing to switch to: no
            // matches, one sport, and at most one league. For example, one sport with two leagues
            // and no matches still gives Success, so the other league can be picked.
            _uiState.value = if (matches.isNullOrEmpty() && sports.size == 1 && firstSport.subcategories.size <= 1) {
                CalienteBarUiState.Empty
            } else {
                CalienteBarUiState.Success(
                    matches = matches.orEmpty(),
                    sports = sports,
                    selectedSportId = firstSport.id,
                    brandLogoUrl = data.brand?.image,
                    brandOpenUrl = data.brand?.openUrl
                )
            }
        }
    }

    /** Marks the sport whose leagues the sheet lists, without loading anything. */
    fun onSportFocused(sportId: String) {
        _uiState.update { state ->
            if (state is CalienteBarUiState.Success) state.copy(focusedSportId = sportId) else state
        }
    }

    /** Selects a sport and shows its matches. */
    fun selectSport(sportId: String) {
        val state = _uiState.value as? CalienteBarUiState.Success ?: return
        val sport = state.sports.firstOrNull { it.id == sportId } ?: return
        // The league choice is cleared and the selection is written before loading. Until the new
        // list arrives, the previous matches stay visible.
        _uiState.value = state.copy(selectedSportId = sport.id, selectedSubcategoryId = null)
        loadMatches(sport.matchesUrl())
    }

    /** Selects a league of the focused sport and shows its matches. */
    fun onSubcategorySelected(subcategoryId: String) {
        val state = _uiState.value as? CalienteBarUiState.Success ?: return
        // The league is searched in the sport focused in the sheet. When no sport was focused, it
        // falls back to the selected sport.
        val sportId = state.focusedSportId ?: state.selectedSportId
        val sport = state.sports.firstOrNull { it.id == sportId } ?: return
        val subcategory = sport.subcategories.firstOrNull { it.id == subcategoryId } ?: return
        _uiState.value = state.copy(selectedSportId = sport.id, selectedSubcategoryId = subcategory.id)
        loadMatches(subcategory.url)
    }

    private fun loadMatches(url: String?) {
        // Cancelling first stops a slow earlier response from overwriting the matches of a later
        // choice.
        matchesJob?.cancel()
        // A null URL clears the matches at once instead of fetching.
        if (url == null) {
            _uiState.update { state ->
                if (state is CalienteBarUiState.Success) state.copy(matches = emptyList()) else state
            }
            return
        }
        matchesJob = viewModelScope.launch {
            // A failed fetch shows an empty list, not an Error state.
            val matches = fetchMatchesForUrl(url) ?: emptyList()
            _uiState.update { state ->
                if (state is CalienteBarUiState.Success) state.copy(matches = matches) else state
            }
        }
    }

    /**
     * Suspends until MarcadorDataContinuation resumes the continuation. The coroutine can be
     * cancelled while it waits.
     */
    private suspend fun fetchData(): MarcadorData? = suspendCancellableCoroutine { continuation ->
        urlMarcadores.httpGet(MarcadorData::class.java, MarcadorDataContinuation(continuation))
    }

    private suspend fun fetchMatchesForUrl(url: String): List<MatchUiModel>? {
        val info = suspendCancellableCoroutine { continuation ->
            url.httpGet(MarcadorInfo::class.java, MarcadorInfoContinuation(continuation))
        }
        return info?.marcadores?.mapIndexed { index, item -> item.toMatchUiModel(index) }
    }
}

/** A sport's own content, else its first league's. */
private fun SportUiModel.matchesUrl(): String? = contentUrl ?: subcategories.firstOrNull()?.url

private fun MarcadorSport.toSportUiModel(): SportUiModel? {
    // The id falls back to the title, and with neither the sport is dropped. Each league follows
    // the same rule.
    val sportId = id ?: titulo ?: return null
    return SportUiModel(
        id = sportId,
        name = titulo ?: sportId,
        logoUrl = icono,
        contentUrl = contenido,
        subcategories = ligas.orEmpty().mapNotNull { liga ->
            val ligaId = liga.id ?: liga.titulo ?: return@mapNotNull null
            SubcategoryUiModel(id = ligaId, name = liga.titulo ?: ligaId, url = liga.contenido, iconUrl = liga.icono)
        }
    )
}

/**
 * Accepts "true" in any letter case, or "1". Null and any other value count as false.
 */
private fun String?.isTrue(): Boolean = this.equals("true", ignoreCase = true) || this == "1"

private fun ItemMarcador.toMatchUiModel(index: Int): MatchUiModel {
    // Status matching is a case-insensitive substring test, so "En Vivo" or "LIVE" marks a match
    // live and "Final" marks it finished.
    val status = type.orEmpty()
    return MatchUiModel(
        id = idMatch ?: "$index",
        team1Name = team1 ?: team1Com.orEmpty(),
        team2Name = team2 ?: team2Com.orEmpty(),
        score1 = scr1.orEmpty(),
        score2 = scr2.orEmpty(),
        logo1Url = logoLocal,
        logo2Url = logoVisitante,
        time = fechaMostrar.orEmpty(),
        tournament = torneo.orEmpty(),
        isLive = status.contains("vivo", ignoreCase = true) || status.contains("live", ignoreCase = true),
        isFinished = status.contains("final", ignoreCase = true),
        winningTeam = when {
            // If several flags are set, the order decides: a local win beats a visitor win, which
            // beats a draw.
            ganadorLocal.isTrue() -> WinningTeam.TEAM1
            ganadorVisitante.isTrue() -> WinningTeam.TEAM2
            empate.isTrue() -> WinningTeam.DRAW
            else -> WinningTeam.NONE
        },
        localMomio = localMomio,
        visitMomio = visitMomio,
        drawMomio = drawMomio,
        matchType = type,
        date = fechaMostrar,
        originalItem = this
    )
}
