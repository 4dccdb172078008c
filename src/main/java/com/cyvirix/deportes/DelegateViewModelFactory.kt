/*
 * Wraps an activity so that calling this object returns its default ViewModel factory.
 */
package com.cyvirix.deportes

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

public class DelegateViewModelFactory(
    private val activity: ComponentActivity,
) : Function0<ViewModelProvider.Factory> {
    /**
     * The property is read on every invocation.
     */
    override operator fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
