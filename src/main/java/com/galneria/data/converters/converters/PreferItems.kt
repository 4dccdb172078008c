/*
 * Jackson fills one prefer entry; only name, the constructor property, counts in equals, hashCode
 * and copy.
 */
package com.galneria.data.converters.converters

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class PreferItems constructor(val name: String? = null) {
    @JsonProperty("tag_id")
    var tag_id = ""

    @JsonProperty("im")
    var im = ""

    @JsonProperty("path")
    var path = ""

    /**
     * The updated_at JSON key lands here and stays null when absent.
     */
    @JsonProperty("updated_at")
    var fecha_creacion: Long? = null
}
