/*
 * Jackson target whose prefer array becomes PreferItems; prefer stays null if absent.
 */
package com.galneria.data.converters.converters

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class Pref {
    @JsonProperty("prefer")
    var prefer: List<PreferItems>? = null
}
