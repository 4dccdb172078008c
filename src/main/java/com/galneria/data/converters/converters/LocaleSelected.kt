/*
 * Groups an im value, a list of LocaleTags and a token.
 */
package com.galneria.data.converters.converters

data class LocaleSelected(val im: String, val tags: List<LocaleTags>, val token: String)
