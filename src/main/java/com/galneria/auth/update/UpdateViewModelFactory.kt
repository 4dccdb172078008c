/*
 * Builds UpdateViewModel instances for ViewModelProvider from an injected version provider and
 * update repository.
 */
package com.galneria.auth.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galneria.data.appUpdate.AppVersionProvider
import com.galneria.data.appUpdate.InAppUpdateRepository

class UpdateViewModelFactory(
    private val versionProvider: AppVersionProvider,
    private val updatesRepo: InAppUpdateRepository
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and returns a new UpdateViewModel cast to T, sharing the same provider
     * and repository on each call.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        @Suppress("UNCHECKED_CAST")
        UpdateViewModel(versionProvider, updatesRepo) as T
}
