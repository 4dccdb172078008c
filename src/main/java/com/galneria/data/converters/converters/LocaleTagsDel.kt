/*
 * Holds a tag_id with a name that defaults to empty.
 */
package com.galneria.data.converters.converters

data class LocaleTagsDel(val tag_id: String, val name:String = "")
