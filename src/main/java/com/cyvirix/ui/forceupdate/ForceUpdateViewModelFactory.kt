/*
 * Supplies ForceUpdateViewModel instances built around the one repository this factory holds.
 */
package com.cyvirix.ui.forceupdate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cyvirix.data.appupdate.ForceUpdateRepository

class ForceUpdateViewModelFactory(
    private val repo: ForceUpdateRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never checked, so every request gets a ForceUpdateViewModel.
        return ForceUpdateViewModel(repo) as T
    }
}
