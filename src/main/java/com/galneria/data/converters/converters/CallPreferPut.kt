/*
 * Holds a numeric code with an updated flag as a value object.
 */
package com.galneria.data.converters.converters

data class CallPreferPut(val code: Int, val updated: Boolean)
