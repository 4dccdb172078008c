/*
 * Lists the states of the search screen. Unlike the landing states it adds Empty, whose message
 * defaults to a fixed no-content text.
 */
package com.galneria.data.search

import com.galneria.data.local.IndexNota

sealed class SearchUiState {
    data object Idle : SearchUiState()
    data object Loading : SearchUiState()
    data class Success(val data: IndexNota) : SearchUiState()
    data class Empty(val message: String = "No se encontró contenido relacionado") : SearchUiState()
    data class Error(val message: String) : SearchUiState()
}
