/*
 * Supplies ViewModel creation extras, preferring a given producer and otherwise the activity's
 * default extras.
 */
package com.cyvirix.deportes

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

public class DelegateCreationExtras(
    private val extrasProducer: (() -> @JvmSuppressWildcards CreationExtras)?,
    private val activity: ComponentActivity,
) : Function0<CreationExtras> {
    /**
     * A null producer falls back to the activity's defaults.
     */
    override operator fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
