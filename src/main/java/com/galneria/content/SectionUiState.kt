/*
 * Four data-free load phases a section can be in.
 */
package com.galneria.content

sealed interface SectionUiState {
    data object Idle : SectionUiState
    data object Loading : SectionUiState
    data object Success : SectionUiState
    data object Error : SectionUiState
}
