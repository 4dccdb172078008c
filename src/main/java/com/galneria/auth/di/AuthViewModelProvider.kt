/*
 * Holds lazily created, app-wide view model singletons, each built on first access with its own
 * AuthRepository.
 */
package com.galneria.auth.di

import com.galneria.auth.viewModel.AuthViewModel
import com.galneria.auth.viewModel.CustomizeContentViewModel

object AuthViewModelProvider {
    val authViewModelInstance: AuthViewModel by lazy {
        AuthViewModel(AuthRepository())
    }

    val customizeContentInstance: CustomizeContentViewModel by lazy {
        CustomizeContentViewModel(AuthRepository())
    }
}
