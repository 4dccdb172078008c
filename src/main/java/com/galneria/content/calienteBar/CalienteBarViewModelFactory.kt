/*
 * Supplies a ViewModelProvider with CalienteBarViewModel instances, each built from the
 * urlMarcadores string this factory was constructed with.
 */
package com.galneria.content.calienteBar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CalienteBarViewModelFactory(
    private val urlMarcadores: String
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for any supertype of CalienteBarViewModel.
        if (modelClass.isAssignableFrom(CalienteBarViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CalienteBarViewModel(urlMarcadores) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
