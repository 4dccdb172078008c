/*
 * Groups a list of LocaleTagsDel with a token, without im.
 */
package com.galneria.data.converters.converters

data class LocaleSelectedDel(val tags: List<LocaleTagsDel>, val token: String)
