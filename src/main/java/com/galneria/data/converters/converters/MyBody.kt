package com.galneria.data.converters.converters

import org.json.JSONObject

/**
 * A request body that [ScalarRequestBodyConverter] sends as application/json.
 */
fun interface MyBody {
    fun toJsonString(): JSONObject
}
