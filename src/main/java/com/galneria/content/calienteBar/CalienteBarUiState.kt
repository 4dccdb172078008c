/*
 * Loading and Empty carry nothing and Error carries a message. Success needs the match list, while
 * sports default to empty and the selection, focus, subcategory and brand-link fields default to
 * null.
 */
package com.galneria.content.calienteBar

sealed interface CalienteBarUiState {
    object Loading : CalienteBarUiState
    data class Error(val message: String) : CalienteBarUiState
    data class Success(
        val matches: List<MatchUiModel>,
        val sports: List<SportUiModel> = emptyList(),
        val selectedSportId: String? = null,
        val focusedSportId: String? = null,
        val selectedSubcategoryId: String? = null,
        val brandLogoUrl: String? = null,
        val brandOpenUrl: String? = null
    ) : CalienteBarUiState
    object Empty : CalienteBarUiState
}
