/*
 * Exposes an activity's ViewModel store through a no-argument function.
 */
package com.cyvirix.deportes

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStore(
    private val activity: ComponentActivity,
) : Function0<ViewModelStore> {
    /**
     * Looked up on each call.
     */
    override operator fun invoke(): ViewModelStore = activity.viewModelStore
}
