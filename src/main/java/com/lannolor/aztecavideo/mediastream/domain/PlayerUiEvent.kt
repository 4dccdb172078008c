/*
 * One-off UI actions: navigate back, or show an error or a toast message.
 */
package com.lannolor.aztecavideo.mediastream.domain

sealed class PlayerUiEvent {
    object NavigateBack : PlayerUiEvent()
    data class ShowError(val message: String) : PlayerUiEvent()
    data class ShowToast(val message: String) : PlayerUiEvent()
}
