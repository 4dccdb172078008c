/*
 * Holds a numeric code with a created flag as a value object.
 */
package com.galneria.data.converters.converters

data class CallPrefer(val code: Int, val created: Boolean)
