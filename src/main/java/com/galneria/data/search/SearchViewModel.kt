/*
 * Holds the search screen's state: search and refresh each trim the query, take a new generation
 * number and call repository.search, and a reply whose generation is stale is dropped, so only the
 * newest request changes state. uiState moves between Empty, Loading, Success and Error.
 * lastSuccessData keeps the latest result that has promos, and refresh relies on it to keep the
 * current screen when a refresh fails. isRefreshing is true only while a refresh is pending.
 */
package com.galneria.data.search

import android.util.Log

import androidx.lifecycle.ViewModel

import com.galneria.data.local.IndexNota

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class SearchViewModel(
    private val repository: SearchRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<SearchUiState>(
        SearchUiState.Empty("Escribe algo para buscar")
    )
    val uiState: StateFlow<SearchUiState> = _uiState

    /**
     * Non-null only after a reply in which some module has promos; every other outcome resets it
     * to null.
     */
    private val _lastSuccessData = MutableStateFlow<IndexNota?>(null)
    val lastSuccessData: StateFlow<IndexNota?> = _lastSuccessData

    /**
     * Each call increments this and its callbacks capture the new value. Example: search "a" gets
     * 1 and search "ab" gets 2, so a late reply for 1 is ignored.
     */
    private var searchGeneration = 0

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    fun search(query: String) {
        val cleanQuery = query.trim();
        val generation = ++searchGeneration
        // A pending refresh is superseded, so its reply is dropped and its indicator stops here.
        _isRefreshing.value = false
        Log.i("TAG", "Data de query: $cleanQuery")
        // A blank query resets state without calling the repository.
        if (cleanQuery.isEmpty()) {
            _lastSuccessData.value = null
            _uiState.value = SearchUiState.Empty("Escribe algo para buscar")
            return
        }
        _uiState.value = SearchUiState.Loading

        repository.search(
            query = cleanQuery,
            onSuccess = { data ->
                if (generation != searchGeneration) return@search
                Log.i("TAG", "Data de VM: $data")
                if (data == null) {
                    _lastSuccessData.value = null
                    _uiState.value = SearchUiState.Error(
                        "No se encontró contenido relacionado"
                    )
                    return@search
                }
                val hasAnyContent = data.modules.any { module -> module.promos.isNotEmpty() }

                if (hasAnyContent) {
                    _lastSuccessData.value = data
                    _uiState.value = SearchUiState.Success(data)
                } else {
                    _lastSuccessData.value = null
                    _uiState.value = SearchUiState.Empty()
                }
            },
            onError = { error ->
                if (generation != searchGeneration) return@search
                _lastSuccessData.value = null
                _uiState.value = SearchUiState.Error(
                    error.message ?: "No se encontró contenido relacionado"
                )
            }
        )
    }

    fun refresh(query: String) {
        val cleanQuery = query.trim()
        val generation = ++searchGeneration

        // The generation was already bumped, so a pending reply is also dropped.
        if (cleanQuery.isEmpty()) {
            _isRefreshing.value = false
            _lastSuccessData.value = null
            _uiState.value = SearchUiState.Empty("Escribe algo para buscar")
            return
        }

        // Unlike search, this does not switch to Loading, so current content stays visible while
        // the indicator shows.
        _isRefreshing.value = true

        repository.search(
            query = cleanQuery,
            onSuccess = { data ->
                if (generation != searchGeneration) return@search
                val hasAnyContent =
                    data?.modules?.any { module -> module.promos.isNotEmpty() } == true

                if (hasAnyContent) {
                    _lastSuccessData.value = data
                    _uiState.value = SearchUiState.Success(data)
                } else {
                    _lastSuccessData.value = null
                    _uiState.value = SearchUiState.Empty()
                }

                _isRefreshing.value = false
            },
            onError = { error ->
                if (generation != searchGeneration) return@search
                // Keep showing the last successful result if there is one
                if (_lastSuccessData.value == null) {
                    _uiState.value = SearchUiState.Error(
                        error.message ?: "No se encontró contenido relacionado"
                   )
                }

                _isRefreshing.value = false
            }
        )
    }
}
