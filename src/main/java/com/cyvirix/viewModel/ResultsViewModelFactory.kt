/*
 * Builds a ResultsViewModel around the repository given to the constructor, for use by a
 * ViewModelProvider.
 */
package com.cyvirix.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galneria.data.results.ResultsRepository

/**
 * Factory del ViewModel de resultados con inyección de [ResultsRepository].
 */
class ResultsViewModelFactory(
    private val repository: ResultsRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for ResultsViewModel or any supertype of it; any other requested class makes
        // require throw IllegalArgumentException.
        require(modelClass.isAssignableFrom(ResultsViewModel::class.java))
        @Suppress("UNCHECKED_CAST")
        return ResultsViewModel(repository) as T
    }
}
