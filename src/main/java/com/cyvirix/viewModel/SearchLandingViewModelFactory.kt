/*
 * Creates SearchLandingViewModel instances wired to the repository passed in, for use by a
 * ViewModelProvider.
 */
package com.cyvirix.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galneria.data.search.SearchLandingRepository

/**
 * Factory para [SearchLandingViewModel] con inyección de [SearchLandingRepository].
 */
class SearchLandingViewModelFactory(
    private val repository: SearchLandingRepository,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts SearchLandingViewModel or any supertype of it; every other requested class ends
        // in an IllegalArgumentException naming that class.
        if (modelClass.isAssignableFrom(SearchLandingViewModel::class.java)) {
            return SearchLandingViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
