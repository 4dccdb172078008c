package com.galneria.data.remoteConfig

import android.content.Context
import android.util.Log

import com.galneria.data.R
import com.galneria.data.data.AwsData
import com.galneria.data.data.EnvironmentData
import com.galneria.data.data.MediastreamConfig
import com.galneria.data.data.NewEmailLoginConfig
import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.local.LoginConfigData
import com.galneria.data.retrofit.HttpProvider
import com.galneria.data.retrofit.RetrofitInstance
import com.galneria.utils.sharedPrefs.SharedPrefUtils
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.google.gson.JsonObject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Starts the Remote Config fetch as soon as it is built. remoteConfigData stays null until a home
 * JSON response first arrives; it also stays null if that request fails.
 */
class RemoteConfigFetch(
    context: Context,
) {
    private val appContext = context
    val TAG = "RemoteConfigSetup"
    val remoteConfig = Firebase.remoteConfig
    private val _remoteConfigData = MutableStateFlow<RemoteConfigData?>(null)
    val remoteConfigData: StateFlow<RemoteConfigData?> = _remoteConfigData.asStateFlow()
    private val configSettings = remoteConfigSettings {
        // Firebase serves fetches made within 5 seconds of the previous one from its cache instead
        // of the network.
        minimumFetchIntervalInSeconds = 5
    }
    var homeContent: AztecaDeportesData? = null
    private var homeUrl: String = ""
    private var questionsURL: String = ""
    private var questionsApi: String = ""
    private var favoriteBaseURL: String = ""
    private var favoriteApiKey: String = ""

    init {
        initRemoteConfig()
    }

    fun initRemoteConfig() {
        try {
            remoteConfig.setConfigSettingsAsync(configSettings)
            remoteConfig.setDefaultsAsync(R.xml.firebase_remote_config_defaults)
            Log.i(TAG, "initRemoteConfig: start fetching")

            // The listener runs on failure too, so values then come from defaults or the last
            // activated config.
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener {
                    val devEnvironmentsJson =
                        remoteConfig.all[RemoteConfigKeys.DEV_ENVIRONMENTS.key]?.asString() ?: ""
                    val devKey =
                        SharedPrefUtils.getSharedPreference(appContext, "DEV_KEY")
                    var env: EnvironmentData? = null
                    // A stored DEV_KEY selects a development environment whose URLs override the
                    // remote ones.
                    if (devKey.isNotEmpty()) {
                        env = findEnvironmentFromSharedPref(devEnvironments = devEnvironmentsJson, devEnvToLoad = devKey)
                    }

                    // These fields persist on the instance, so later builds and refreshes still
                    // see the selected environment.
                    if (env != null) {
                        homeUrl = env.url
                        favoriteBaseURL = env.favoriteBaseUrl
                        favoriteApiKey = env.favoriteApiKey
                        questionsURL = env.questionsUrl
                        questionsApi = env.questionsApi

                    }
                    // The text "null" is treated like empty, because stored or mapped values can
                    // carry that text.
                    if (homeUrl.isEmpty() || homeUrl.equals("null", ignoreCase = true)) {
                        homeUrl = remoteConfig.getString(RemoteConfigKeys.INDEX_URL_V2.key)
                    }
                    // Data is published only after the home request answers. No onError is passed
                    // here, so a failed request publishes nothing.
                    fetchHomeContent(
                        url = homeUrl,
                        onComplete = {
                            val data = buildRemoteConfigData(homeUrl)

                            _remoteConfigData.value = data


                            Log.i(
                                TAG,
                                "initRemoteConfig success=${it.isSuccessful} home=${data.homeURL}"
                            )
                        }
                    )
                }

        } catch (e: Exception) {
            // Only the synchronous setup is covered here. Exceptions thrown later inside the
            // completion listener do not reach this catch.
            Log.e(TAG, "RC error", e)
        }
    }

    /**
     * Fire-and-forget refresh of Remote Config + Home JSON.
     *
     * Uses the last known home URL when possible; otherwise the home JSON is
     * fetched again and the published [remoteConfigData] is updated.
     */
    fun refreshRemoteConfigSilently(
        onComplete: (RemoteConfigData) -> Unit,
        onError: ((Throwable?) -> Unit)? = null
    ) {
        try {
            // Fetch & activate remote config (network call)
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener { task ->

                    if (!task.isSuccessful) {
                        // A failed fetch reports a null throwable, and onComplete is not called.
                        onError?.invoke(null)
                        return@addOnCompleteListener
                    }

                    // Prefer already-known value
                    val knownHomeUrl =
                        remoteConfigData.value?.homeURL?.takeIf { it.isNotEmpty() }

                    // Fallback to freshly fetched value
                    val finalHomeUrl = knownHomeUrl
                        ?: remoteConfig.getString(RemoteConfigKeys.INDEX_URL_V2.key)

                    // The home JSON is reused from the last fetch. This branch hands new data to
                    // onComplete only; remoteConfigData is not replaced.
                    if (knownHomeUrl != null) {
                        // We already have homeURL → no need to refetch home JSON
                        onComplete(buildRemoteConfigData(finalHomeUrl))
                    } else {
                        // First-time or missing home URL → fetch home JSON
                        fetchHomeContent(
                            url = finalHomeUrl,
                            onComplete = {
                                val data = buildRemoteConfigData(finalHomeUrl)
                                onComplete(data)
                                _remoteConfigData.value = data
                            },
                            onError = {
                                onError?.invoke(null)
                            }
                        )
                    }
                }

        } catch (e: Exception) {
            Log.e(TAG, "refreshRemoteConfigSilently error", e)
            onError?.invoke(e)
        }
    }


    /**
     * Builds a RemoteConfigData object from the activated remote values and
     * the last fetched home content.
     *
     * Rules:
     * - Always returns a non-null object
     * - This method NEVER fetches config or home content
     *
     * @param finalHomeUrl Resolved home URL to be injected into the object
     */
    private fun buildRemoteConfigData(finalHomeUrl: String): RemoteConfigData {

        /**
         * The mediaStreamMap contains:
         * - url and key of the Mediastream service, cUrl, apiToken,
         *   certificateUrl and drmUrl
         */
        val mediaStreamMap: Map<String, Any?> = ObjectMapper().readValue(
            remoteConfig.getString(RemoteConfigKeys.MEDIASTREAM_SERVICE.key),
            HashMap::class.java
        ) as Map<String, Any?>

        // A missing url or key yields the text "null", because toString on a null map value
        // returns "null".
        val mediastreamConfig = MediastreamConfig(
            url = mediaStreamMap["url"].toString(),
            key = mediaStreamMap["key"].toString(),
            cUrl = mediaStreamMap["cUrl"]?.toString(),
            apiToken = mediaStreamMap["apiToken"]?.toString(),
            certificateUrl = mediaStreamMap["certificateUrl"]?.toString(),
            drmUrl = mediaStreamMap["drmUrl"]?.toString()
        )

        /**
         * The module contains the data for the new login:
         * - isEnabled flag, baseURL of the new endpoint, apiKey and webURL
         */
        val newLoginConfigMap: Map<String, Any?> = ObjectMapper().readValue(
            remoteConfig.getString(RemoteConfigKeys.NEW_EMAIL_LOGIN.key),
            HashMap::class.java
        ) as Map<String, Any?>

        // These four entries are required. If one is missing or has another type, the cast throws
        // and the whole build fails.
        val newLoginConfig = NewEmailLoginConfig(
            isEnabled = newLoginConfigMap["isEnabled"] as Boolean,
            baseUrl = newLoginConfigMap["baseURL"] as String,
            apiKey = newLoginConfigMap["apiKey"] as String,
            webUrl = newLoginConfigMap["webURL"] as String,
        )

        /**
         * Search service URL, falling back to the default search page
         * when it is empty or "null"
         */
        val searchServiceUrl = remoteConfig.getString(RemoteConfigKeys.SEARCH_SERVICE.key)
            .trim()
            .takeUnless { it.isEmpty() || it.equals("null", ignoreCase = true) }
            ?: "https://www.sportsapp.example/busqueda"

        // This remote value survives only when homeContent is null, because the block below always
        // reassigns it.
        var searchScreenUrl: String = remoteConfig
            .getString(RemoteConfigKeys.SEARCH_LANDING_URL.key)
            .trim()

        // This stays null when there is no home content or no "En VIVO" screen.
        var liveScreenUrl: String? = null
        var result_URL: String = remoteConfig
            .getString(RemoteConfigKeys.RESULTS_URL.key)
            .trim()
        // loginData is null until home content has been fetched.
        val loginData = homeContent?.let { content ->

            val targetScreen = content.modules
                ?.firstOrNull { it.view == "navigationBar" }
                ?.screens
            // Screen titles are matched exactly and are case sensitive. Only the first
            // navigationBar module is searched.
            searchScreenUrl = targetScreen?.firstOrNull {
                it.title == "Buscar"
            }?.source ?: "https://www.sportsapp.example/app/screen/pantalla-de-busqueda-rawjson"

            liveScreenUrl = targetScreen?.firstOrNull {
                it.title == "En VIVO"
            }?.source

            result_URL = targetScreen?.firstOrNull {
                it.title == "Resultados"

            }?.source ?: "https://cdn.sportsapp.example/cache?key=https://storage.sportsapp.example/program_schedule/app/resultados/selector.json"

            LoginConfigData(
                `private` = content.config?.login?.`private`.orEmpty(),
                privateCfg = content.config?.login?.privateCfg.orEmpty()
            )
        }
        // This also covers an empty or "null" remote value when no home content is loaded.
        if (searchScreenUrl.isEmpty() || searchScreenUrl.equals("null", ignoreCase = true)) {
            searchScreenUrl = "https://www.sportsapp.example/app/screen/pantalla-de-busqueda-rawjson"
        }

        /**
         * AWS Configuration block
         * - API key, user sports path, segmented news service, questions url
         *   and the favorites base url / api key
         */
        val awsMap: Map<String, Any?> = ObjectMapper().readValue(
            remoteConfig.getString(RemoteConfigKeys.AWS_SERVICE.key),
            HashMap::class.java
        ) as Map<String, Any?>

        // A missing key becomes the text "null" here, not an empty string.
        val apiKey = awsMap[RemoteConfigKeys.AWS_API_KEY.key].toString()
        val userSports = awsMap[RemoteConfigKeys.AWS_USER_SPORTS.key].toString()
        val customizableContent =
            ObjectMapper().readValue(
                remoteConfig.getString(RemoteConfigKeys.CUSTOMIZABLE_CONTENT.key),
                HashMap::class.java
            )

        // Here a missing key gives "null", which is replaced by the default news URL.
        val segmentedNewsBaseUrl = awsMap[RemoteConfigKeys.AWS_SEGMENTED_NEWS_SERVICE.key]
            .toString()
            .takeUnless { it.isEmpty() || it.equals("null", ignoreCase = true) }
            ?: "https://cdn.sportsapp.example/user-sports/news-show-team/"

        /*
         * questionURL points to the call that fetches the questions data
         *
         * Resolution order (IMPORTANT):
         * 1) local questionsURL (pre-computed / overridden)
         * 2) AWS Remote Config fallback
         * 3) default empty
         */
        var questionsURLFinal = awsMap[RemoteConfigKeys.AWS_QUESTIONS.key]
            ?.toString()
            ?: ""

        // A URL from the selected environment wins over the AWS value. If neither is set, the
        // result is "".
        questionsURL
            .takeIf { !it.isNullOrBlank() && !it.equals("null", ignoreCase = true) }
            ?.let { questionsURLFinal = it }

        // Favorites base URL; a locally selected environment takes precedence
        // over the AWS value
        var favoriteBaseURLFinal = favoriteBaseURL
        awsMap[RemoteConfigKeys.AWS_FAVORITE_BASE_URL.key].toString().apply {
            if (favoriteBaseURLFinal.isEmpty() || favoriteBaseURLFinal.equals("null", ignoreCase = true)) {
                favoriteBaseURLFinal = this
            }
        }

        // API Key for the favorites, same precedence as the base URL
        var favoriteApiKeyFinal = favoriteApiKey
        awsMap[RemoteConfigKeys.AWS_FAVORITE_API_KEY.key].toString().apply {
            // The AWS value is used for this build only, so later builds see updated remote
            // values.
            if (favoriteApiKeyFinal.isEmpty() || favoriteApiKeyFinal.equals("null", ignoreCase = true)) {
                favoriteApiKeyFinal = this
            }
        }

        val awsData = AwsData(
            apiKey = apiKey,
            userSports = userSports,
            segmentedNews = segmentedNewsBaseUrl,
            customizableSports = customizableContent,
            customizableSportsV2 = favoriteBaseURLFinal,
            customizableSportsApiKey = favoriteApiKeyFinal

        )
        return RemoteConfigData(
            homeURL = finalHomeUrl,
            channelID = remoteConfig.getString(RemoteConfigKeys.CHANNEL_ID.key),
            url = remoteConfig.getString("URL_BASE_SERV"),
            apiKey = remoteConfig.getString(RemoteConfigKeys.API_KEY_LOGIN.key),
            searchURL = searchServiceUrl,
            searchLandingURL = searchScreenUrl,
            liveURL = liveScreenUrl,
            emailSupportLink = remoteConfig.getString(RemoteConfigKeys.EMAIL_SUPPORT_URL.key),
            awsData = awsData,
            mediastreamConfig = mediastreamConfig,
            newEmailLogin = newLoginConfig,
            homeContent = homeContent,
            questionsEndpoint = questionsURLFinal,
            privateLoginConfig = loginData,
            // Source of the "Resultados" screen, or the results url from remote config
            resultsSelectorURL = result_URL
        )
    }


    /**
     * Fetches the home JSON from [url] and stores it in [homeContent].
     * [onComplete] runs when a successful response arrives and [onError] when the call fails
     * or returns an error status.
     */
    fun fetchHomeContent(
        url: String,
        onComplete: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        Log.i(TAG, "fetchHomeContent: url=$url")
        RetrofitInstance.apiService.fetchUrlRemoteDataSource(url).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                Log.i(HttpProvider.TAG, "onComplete: ${response.body()}")
                // Error responses keep the previous homeContent and are reported through onError.
                if (!response.isSuccessful) {
                    Log.i(TAG, "fetchHomeContent error status=${response.code()}")
                    onError?.invoke()
                    return
                }
                val data: AztecaDeportesData? =
                    HttpProvider.gson.fromJson(response.body(), AztecaDeportesData::class.java)
                Log.i(HttpProvider.TAG, "onComplete: $data")
                Log.i(TAG, "fetchHomeContent success: hasData=${data != null}")
                homeContent = data
                onComplete?.invoke()
            }

            // On a network failure the previous homeContent is kept.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.e(HttpProvider.TAG, "onFailure: ${t.message}")
                Log.i(TAG, "fetchHomeContent error")
                onError?.invoke()
            }
        })
    }
}
