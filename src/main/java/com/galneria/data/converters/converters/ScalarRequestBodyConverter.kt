/*
 * Turns a Retrofit request value into a RequestBody and picks the media type from the value's
 * runtime type. The private constructor makes the two companion instances the only ones.
 */
package com.galneria.data.converters.converters

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import retrofit2.Converter

/** Converter de objetos enviados al protocolo HTTP como una simple cadena (MyBody se envía como JSON) */
class ScalarRequestBodyConverter<T> private constructor() : Converter<T, RequestBody> {

    override fun convert(value: T): RequestBody? {
        // MyBody values go out as JSON, and any other value goes out as plain text through
        // toString().
        return if (value is MyBody)
            RequestBody.create(MEDIA_TYPE_JSON, value.toJsonString().toString())
        else
            RequestBody.create(MEDIA_TYPE, value.toString())
    }

    companion object {
        val INSTANCE = ScalarRequestBodyConverter<Any>()
        val MY_BODY_INSTANCE = ScalarRequestBodyConverter<MyBody>()
        private val MEDIA_TYPE = "text/plain; charset=UTF-8".toMediaType()
        private val MEDIA_TYPE_JSON = "application/json; charset=UTF-8".toMediaType()
    }
}
