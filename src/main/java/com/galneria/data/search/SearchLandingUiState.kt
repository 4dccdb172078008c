/*
 * Lists the four states of the search landing screen. Success carries the loaded data and Error
 * carries a message.
 */
package com.galneria.data.search

import com.galneria.data.local.AztecaDeportesData

sealed interface SearchLandingUiState {
    data object Idle : SearchLandingUiState
    data object Loading : SearchLandingUiState
    data class Success(val data: AztecaDeportesData) : SearchLandingUiState
    data class Error(val message: String) : SearchLandingUiState
}
