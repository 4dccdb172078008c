package com.galneria.data.homefeed.model

/**
 * Sealed class para representar los resultados de estado de una petición de red.
 * Contiene la información genérica (T) para saber qué tipo de modelo regresa.
 */
sealed class NetworkResult<out T> {

    data class Success<T>(
        val data: T
    ) : NetworkResult<T>()

    /**
     * Typed as Nothing so, with covariant out T, it fits any NetworkResult<T>.
     */
    data class Loading(
        val isLoading: Boolean = true
    ) : NetworkResult<Nothing>()

    data class Error(
        val code: Int,
        val message: String,
        val exception: Throwable? = null
    ) : NetworkResult<Nothing>()
}
