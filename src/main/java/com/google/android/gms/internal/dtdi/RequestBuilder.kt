/*
 * Forwards items and options to a wrapped RequestMessageBuilder and casts the built result to
 * Request.
 */
package com.google.android.gms.internal.dtdi

class RequestBuilder internal constructor(private val builder: RequestMessageBuilder) {
    fun addItem(value: RequestItem) {
        builder.addItem(value)
    }

    fun addOption(value: RequestOption) {
        builder.addOption(value)
    }

    fun build(): Request {
        // The cast throws ClassCastException if the wrapped builder produces anything other than a
        // Request.
        return builder.build() as Request
    }
}
