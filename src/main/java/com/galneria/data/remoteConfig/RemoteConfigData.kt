/*
 * Gathers URL, key and nested configuration values into one data class with read-only properties.
 */
package com.galneria.data.remoteConfig

import com.galneria.data.data.AwsData
import com.galneria.data.data.MediastreamConfig
import com.galneria.data.data.NewEmailLoginConfig
import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.local.LoginConfigData

/**
 * Only homeURL, awsData, mediastreamConfig and newEmailLogin have no default and must be passed;
 * the other string fields default to empty text and the nullable ones to null.
 */
data class RemoteConfigData(
    val homeURL: String,
    val channelID: String = "",
    val url: String = "",
    val apiKey: String = "",
    val searchURL: String? = null,
    val searchLandingURL: String? = null,
    val liveURL: String? = null,
    val emailSupportLink: String = "",
    val awsData: AwsData,
    val resultsSelectorURL: String? = null,
    val mediastreamConfig: MediastreamConfig,
    val newEmailLogin: NewEmailLoginConfig,
    val homeContent: AztecaDeportesData? = null,
    val questionsEndpoint: String = "",
    val privateLoginConfig: LoginConfigData? = null,
)
