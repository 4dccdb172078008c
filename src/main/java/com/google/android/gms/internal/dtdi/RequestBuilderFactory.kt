/*
 * Wraps a RequestMessageBuilder in a new RequestBuilder on each call.
 */
package com.google.android.gms.internal.dtdi

object RequestBuilderFactory {
    @JvmStatic
    fun create(builder: RequestMessageBuilder): RequestBuilder {
        return RequestBuilder(builder)
    }
}
