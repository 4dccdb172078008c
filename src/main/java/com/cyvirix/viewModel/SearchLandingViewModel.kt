/*
 * Loads the search landing content through the repository's callbacks and exposes it as state
 * flows. load fetches at most once, skipping the call while a load is pending or after any
 * success; refresh fetches again, guarded by isRefreshing. Every non-null result is kept in
 * lastSuccessData, so later refresh errors leave a shown Success in place. refreshTrigger gets a
 * new timestamp whenever a refresh finishes.
 */
package com.cyvirix.viewModel

import androidx.lifecycle.ViewModel
import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.search.SearchLandingRepository
import com.galneria.data.search.SearchLandingUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * ViewModel para la pantalla Buscar (Search Landing).
 *
 * Encapsula la carga del contenido destacado delegando en [SearchLandingRepository].
 */
class SearchLandingViewModel(
    private val repository: SearchLandingRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow<SearchLandingUiState>(SearchLandingUiState.Idle)
    val uiState: StateFlow<SearchLandingUiState> = _uiState

    private val _lastSuccessData = MutableStateFlow<AztecaDeportesData?>(null)
    val lastSuccessData: StateFlow<AztecaDeportesData?> = _lastSuccessData

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    /**
     * Holds the time in milliseconds at which the last refresh finished, whether it succeeded or
     * failed; it stays 0 until the first refresh ends.
     */
    private val _refreshTrigger = MutableStateFlow(0L)
    val refreshTrigger: StateFlow<Long> = _refreshTrigger

    fun load() {
        // Returns early while a load is in flight or once any data has arrived, so repeated calls
        // do not fetch again.
        if (
            _uiState.value is SearchLandingUiState.Loading ||
            _lastSuccessData.value != null
        ) {
            return
        }

        _uiState.value = SearchLandingUiState.Loading
        repository.fetchLanding(
            onSuccess = { data ->
                if (data != null) {
                    _lastSuccessData.value = data
                    _uiState.value = SearchLandingUiState.Success(data)
                } else {
                    _uiState.value = SearchLandingUiState.Error("Respuesta vacía del servidor")
                }
            },
            onFailure = { throwable ->
                _uiState.value = SearchLandingUiState.Error(
                    message = throwable.message ?: "No se pudo cargar la pantalla de búsqueda"
                )
            },
        )
    }

    fun refresh() {
        // Drops overlapping refreshes; the flag is cleared again in both callbacks.
        if (_isRefreshing.value) return
        _isRefreshing.value = true
        repository.fetchLanding(
            onSuccess = { data ->
                if (data != null) {
                    _lastSuccessData.value = data
                    _uiState.value = SearchLandingUiState.Success(data)
                } else if (_lastSuccessData.value == null) {
                    _uiState.value = SearchLandingUiState.Error("Respuesta vacía del servidor")
                }
                _refreshTrigger.value = System.currentTimeMillis()
                _isRefreshing.value = false
            },
            onFailure = { throwable ->
                if (_lastSuccessData.value == null) {
                    _uiState.value = SearchLandingUiState.Error(
                        message = throwable.message ?: "No se pudo actualizar la pantalla de búsqueda"
                    )
                }
                _refreshTrigger.value = System.currentTimeMillis()
                _isRefreshing.value = false
            },
        )
    }
}
