/*
 * Gives the integer codes 1 to 5 for the string, boolean, int, byte array and long value kinds. It
 * has SOURCE retention, so nothing remains at runtime.
 */
package com.google.android.gms.dtdi.core

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class ExtraType {
    companion object {
        const val TYPE_BOOLEAN: Int = 2
        const val TYPE_BYTE_ARRAY: Int = 4
        const val TYPE_INT: Int = 3
        const val TYPE_LONG: Int = 5
        const val TYPE_STRING: Int = 1
    }
}
