/*
 * Holds the credentials and builds the activity endpoint; domain D with datamartId 1658 gives
 * D/v1/datamarts/1658/user_activities, so D must not end with a slash.
 */
package com.galneria.data.cpd

data class MediarithmicsConfig(
    val datamartId: Int,
    val appId: String,
    val compartmentId: String,
    val keyId: String,
    val secretKey: String,
    val domain: String = "https://api.mediarithmics.com"
) {
    val uri: String
        get() = "/v1/datamarts/$datamartId/"

    val userActivitiesPath: String
        get() = "user_activities"

    val fullUserActivitiesUrl: String
        get() = "$domain$uri$userActivitiesPath"
}
