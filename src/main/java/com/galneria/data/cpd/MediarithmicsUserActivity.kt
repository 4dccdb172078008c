/*
 * Request body that sendEvent fills with one timestamp, session data and its events list.
 */
package com.galneria.data.cpd

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName fixes the JSON key with a literal dollar sign, so renaming a property keeps
 * its key.
 */
data class MediarithmicsUserActivity(
    @SerializedName("\$ts") val ts: Long,
    @SerializedName("\$type") val type: String,
    @SerializedName("\$session_status") val sessionStatus: String,
    @SerializedName("\$user_agent_id") val userAgentId: String,
    @SerializedName("\$compartment_id") val compartmentId: String,
    @SerializedName("\$user_account_id") val userAccountId: String,
    @SerializedName("\$app_id") val appId: String,
    @SerializedName("\$events") val events: List<MediarithmicsEvent>
)
