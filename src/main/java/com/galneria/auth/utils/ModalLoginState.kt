package com.galneria.auth.utils

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class ModalLoginState {
    /**
     * This is Compose state, so composables reading getShowModalSignIn recompose when the modal
     * opens or closes.
     */
    private val showModalSignInState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Estado para gestionar si se muestra el botón de cierre en el [ModalSignIn].
     * Por defecto, se establece en `true` para mostrar el botón de cierre.
     */
    var displayCloseButton: Boolean = true

    /**
     * Función lambda que se ejecuta cuando el usuario completa el inicio de sesión.
     * Generalmente utilizada para navegar a otra pantalla o realizar alguna acción adicional.
     */
    var contentToOpen: (() -> Unit)? = null
        /**
         * Only openModalSignIn and closeModalSignIn replace the callback.
         */
        private set

    /**
     * Estado para controlar si la funcionalidad de inicio de sesión es opcional.
     * Si está habilitado, el usuario puede omitir el inicio de sesión.
     */
    private var isOptional: Boolean = false

    private fun setShowModalSignIn(value: Boolean) {
        showModalSignInState.value = value
    }

    /**
     * Obtiene el valor actual del estado que indica si el modal de inicio de sesión está visible.
     * @return true si el modal de inicio de sesión está visible, de lo contrario false.
     */
    fun getShowModalSignIn(): Boolean {
        return showModalSignInState.value
    }

    /**
     * Abre el modal de inicio de sesión y configura la lambda que se debe ejecutar al completar el inicio de sesión.
     * @param contentToRunOnComplete La lambda que se ejecutará cuando el inicio de sesión se complete.
     * @param isOptional Indica si el inicio de sesión es opcional.
     */
    fun openModalSignIn(contentToRunOnComplete: () -> Unit, isOptional: Boolean = false) {
        setShowModalSignIn(true)
        contentToOpen = contentToRunOnComplete
        this.isOptional = isOptional
    }

    /**
     * Cierra el modal de inicio de sesión y reinicia la lambda que se debe ejecutar.
     * Restablece el estado para futuras aperturas.
     */
    fun closeModalSignIn() {
        setShowModalSignIn(false)
        // This resets to an empty lambda, not null, so contentToOpen is null only before the first
        // open and never after a close.
        contentToOpen = {}
        // Only isOptional returns to its default; displayCloseButton keeps its last value.
        isOptional = false
    }

    /**
     * Devuelve el estado que indica si el inicio de sesión es opcional.
     * @return true si el inicio de sesión es opcional, de lo contrario false.
     */
    fun getOptionalValue(): Boolean {
        return isOptional
    }
}
