/*
 * Gson model of one event; each field is written under a dollar-prefixed key such as $ts.
 */
package com.galneria.data.cpd

import com.google.gson.annotations.SerializedName

data class MediarithmicsEvent(
    @SerializedName("\$ts")
    val ts: Long,

    @SerializedName("\$event_name")
    val eventName: String,

    @SerializedName("\$properties")
    val properties: Map<String, String>
)
