/*
 * Models the live-content screen states: loading, loaded modules, or an error message.
 */
package com.cyvirix.viewModel

import com.galneria.data.local.Modules

sealed class LiveUiState {
    data object Loading : LiveUiState()
    data class Success(val modules: List<Modules>) : LiveUiState()
    data class Error(val message: String) : LiveUiState()
}
