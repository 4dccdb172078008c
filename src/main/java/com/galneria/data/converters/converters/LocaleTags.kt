/*
 * Holds a tag_id and path; name defaults to empty when omitted.
 */
package com.galneria.data.converters.converters

data class LocaleTags(val tag_id: String, val path: String, val name:String = "")
