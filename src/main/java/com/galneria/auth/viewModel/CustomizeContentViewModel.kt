/*
 * Holds the state for a content-customization screen: a catalog of categories whose topics carry a
 * subscribed flag, the subcategory picked from them, a channel id, and the user's preference
 * topics. Control runs from a channel lookup to a catalog fetch in getCategoryKeyForV2;
 * preferences then come from a JSON copy in shared preferences or from the server, and
 * updateUIWithPreferences merges them into the catalog. The catalog must be loaded before
 * preferences, because merging maps over whatever _sportsCategoriesV2 already holds. Posting new
 * preferences wipes the stored copy and refetches from the server, and _isRefreshing keeps
 * refreshUserData and refreshFavorites from overlapping.
 */
package com.galneria.auth.viewModel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galneria.auth.data.UserDataEnum
import com.galneria.auth.di.AuthRepository
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.data.data.CustomizableContentCategories
import com.galneria.data.data.CustomizableContentGetResponse
import com.galneria.data.data.CustomizableContentPostBody
import com.galneria.data.data.CustomizableContentSubCategories
import com.galneria.data.data.PostBodyListElement
import com.galneria.data.retrofit.CustomizeDataApiServicev2
import com.galneria.data.retrofit.HttpProvider
import com.galneria.utils.sharedPrefs.SharedPrefUtils
import com.google.gson.Gson
import com.cyvirix.data.di.DependencyProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The user id comes from the shared auth view model, and every request's base URL and API key are
 * read from remote config when the request is made.
 */
class CustomizeContentViewModel(private val repository: AuthRepository) : ViewModel() {

    private val TAG : String = "CustomizeContentViewModel"
    /**
     * Read once at construction. It supplies the in-memory user id, the stored-id fallback and the
     * session check.
     */
    private val authViewModel = AuthViewModelProvider.authViewModelInstance

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    // StateFlow to hold the categories and subcategories
    private val _sportsCategoriesV2 = MutableStateFlow<List<CustomizableContentCategories>>(emptyList())
    val sportsCategoriesV2: StateFlow<List<CustomizableContentCategories>> = _sportsCategoriesV2

    // Current subcategory
    private val _selectedSubCategoryV2 = MutableStateFlow<CustomizableContentSubCategories?>(null)
    val selectedSubCategoryV2: StateFlow<CustomizableContentSubCategories?> = _selectedSubCategoryV2

    // Channel ID
    private val _sportsChannelId = MutableLiveData<String>()
    /**
     * Written by getCategoryKeyForV2 through postValue, which applies the value later on the main
     * thread, not at the moment of the call.
     */
    val sportsChannelId : MutableLiveData<String> get() = _sportsChannelId

    // StateFlow to store preference topics retrieved locally or from the server
    private val _preferenceTopics = MutableStateFlow<CustomizableContentGetResponse?>(null)
    val preferenceTopics: StateFlow<CustomizableContentGetResponse?> = _preferenceTopics.asStateFlow()

    //Make lazy retrofit request
    private val customizableContentRetrofitRequest by lazy {
        val customizableSportsV2 = DependencyProvider.provideRemoteConfigFetch().remoteConfigData.value?.awsData?.customizableSportsV2

        Retrofit.Builder()
            .baseUrl(customizableSportsV2)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    init {
        _preferenceTopics.value = null
    }


    /**
     * Does work only while the catalog is empty: it fetches the catalog, then favorites (local
     * copy first). Once a catalog is loaded, later calls do nothing, including no preference
     * reload.
     */
    fun getCustomizedPreferencesFromUser(context: Context){

        if(_sportsCategoriesV2.value.isEmpty()){
            getCategoryKeyForV2 {
                getFavoriteContentFromUserV2(context)
            }
        }
    }

    /**
     * Loads the catalog, then preferences straight from the server, skipping the local copy. The
     * flag clears only after both callbacks have fired. For example, pending goes 2 to 1 on the
     * catalog callback and 1 to 0 on the preference callback, then _isRefreshing becomes false.
     */
    fun refreshUserData(context: Context) {
        if (_isRefreshing.value) return
        _isRefreshing.value = true

        var pending = 2 // Categories + Preferences

        // Each callback counts down once. The preference request starts inside the catalog
        // callback, so it merges into the freshly loaded catalog.
        fun completeOneRequest() {
            pending--
            if (pending <= 0) {
                _isRefreshing.value = false
            }
        }

        getCategoryKeyForV2 {
            completeOneRequest()

            refreshPreferencesForUserV2(context) {
                completeOneRequest()
            }
        }
    }

    /**
     * Replaces _preferenceTopics with the server result, writes it to the local copy, and merges
     * it into the catalog. If the base URL is missing, it returns before the lazy Retrofit
     * instance is created.
     */
    fun refreshPreferencesForUserV2(
        context: Context,
        onFinish: (() -> Unit)? = null
    ) {

        val baseUrl = DependencyProvider.provideRemoteConfigFetch().remoteConfigData.value?.awsData?.customizableSportsV2
        if (baseUrl == null) {
            onFinish?.invoke()
            return
        }

        val apiService = customizableContentRetrofitRequest.create(CustomizeDataApiServicev2::class.java)

        // Falls back to the id stored for KEY_IM when the in-memory id is blank.
        val im = authViewModel.im.ifBlank {
            authViewModel.getId(context, UserDataEnum.KEY_IM)
        }

        // If the channel id has not been posted yet, the request goes out with an empty channel
        // id.
        val channelId = sportsChannelId.value ?: ""

        val customizableSportsApiKey = DependencyProvider
            .provideRemoteConfigFetch()
            .remoteConfigData
            .value
            ?.awsData
            ?.customizableSportsApiKey.orEmpty()

        // On success, memory, disk and catalog are updated in that order before onFinish. On
        // error, the current preferences are left unchanged.
        HttpProvider.fetchCustomizedPreferencesFromUser(
            apiService = apiService,
            im = im,
            channelId = channelId,
            apiKey = customizableSportsApiKey,
            onComplete = {

                _preferenceTopics.value = it

                saveFavoriteContentLocal(context, it)

                updateUIWithPreferences(it)

                onFinish?.invoke()

            },
            onError = {

                Log.i(TAG, "refreshPreferencesForUserV2: No content retrieved from the user")

                onFinish?.invoke()

            }
        )
    }

    /**
     * Rebuilds the catalog with copies whose subscribed flag is true when the topic id appears
     * among the response tag_ids. For example, if tag_ids are [a] and a subcategory holds topics a
     * and b, a becomes subscribed, b does not, and that subcategory is selected. When several
     * subcategories match, the last one visited wins; when none match, the selection becomes null.
     */
    private fun updateUIWithPreferences(preferences: CustomizableContentGetResponse?) {

        val selectedTopicIds =
            preferences?.items?.map { it.tag_id } ?: emptyList()

        var selectedSubcategory: CustomizableContentSubCategories? = null

        // Category-level topics get their flags updated too, but only subcategory topics decide
        // the selection.
        val updatedCategories = _sportsCategoriesV2.value.map { category ->

            val updatedCategoryTopics =
                category.topics?.map { topic ->
                    topic.copy(
                        subscribed = selectedTopicIds.contains(topic.id)
                    )
                }

            val updatedSubcategories =
                category.subcategories?.map { subcategory ->

                    val updatedSubcategoryTopics =
                        subcategory.topics?.map { topic ->
                            topic.copy(
                                subscribed = selectedTopicIds.contains(topic.id)
                            )
                        }

                    val updatedSubcategory = subcategory.copy(
                        topics = updatedSubcategoryTopics
                    )

                    // A subcategory whose topics list is null counts as not selected.
                    val isSelected =
                        updatedSubcategory.topics?.any { it.subscribed } == true

                    if (isSelected) {
                        selectedSubcategory = updatedSubcategory
                    }

                    updatedSubcategory
                }

            category.copy(
                topics = updatedCategoryTopics,
                subcategories = updatedSubcategories
            )
        }

        _selectedSubCategoryV2.value = selectedSubcategory

        _sportsCategoriesV2.value = updatedCategories

    }

    /**
     * Sends the full tag list with the user id. Without a loaded channel id, nothing is sent. On
     * success, the local copy and in-memory preferences are cleared before refetching, so
     * observers briefly see null.
     */
    fun postCustomizedPreferencesForUserV2(
        context: Context,
        tags: List<PostBodyListElement>
    ){
        val channelID = sportsChannelId.value
        if (channelID != null) {
            val im = if(authViewModel.im.isBlank())
                authViewModel.getId(context, UserDataEnum.KEY_IM)
            else
                authViewModel.im

            val postBody = CustomizableContentPostBody(
                im,
                tags
            )
            val apiServiceGet = customizableContentRetrofitRequest.create(CustomizeDataApiServicev2::class.java)
            val customizableSportsApiKey = DependencyProvider.provideRemoteConfigFetch().remoteConfigData.value?.awsData?.customizableSportsApiKey ?: ""

            HttpProvider.postCustomizedPreferencesV2(
                apiService = apiServiceGet,
                body = postBody,
                im = im,
                channelId = channelID,
                apiKey = customizableSportsApiKey,
                onSuccess = {
                    Log.i(TAG, "postCustomizedPreferencesForUser success: $it")

                    setAsEmptyFavoriteContent(context)

                    refreshPreferencesForUserV2(context)
                },
                onError = {

                }
            )
        }
    }

    /**
     * Clears both the in-memory preferences and the stored copy. It is launched in viewModelScope,
     * so it runs on that scope's main dispatcher.
     */
    fun clearCustomizedContent(context: Context){
        viewModelScope.launch {
            setAsEmptyFavoriteContent(context)
            SharedPrefUtils.saveSharedPreference(context, "FAVORITE_DATA", "")
        }
    }

    /**
     * Writes an empty value under FAVORITE_DATA rather than removing the key.
     */
    fun setAsEmptyFavoriteContent(context: Context) {
        _preferenceTopics.value = null
        SharedPrefUtils.saveSharedPreference(context, "FAVORITE_DATA", "")
    }

    /**
     * Shares _isRefreshing with refreshUserData, so a running refresh of either kind blocks the
     * other. With a session, favorites load local-first and the flag clears in onFinish. Without
     * one, favorites are wiped and onSessionMissing runs.
     */
    fun refreshFavorites(
        context: Context,
        onSessionMissing: (() -> Unit)? = null
    ) {
        if (_isRefreshing.value) return
        _isRefreshing.value = true

        // A null session result is treated the same as no session.
        authViewModel.sessionStatus(context) { hasSession ->
            if (hasSession == true) {
                getFavoriteContentFromUserV2(context) {
                    _isRefreshing.value = false
                }
            } else {
                setAsEmptyFavoriteContent(context)
                _isRefreshing.value = false
                onSessionMissing?.invoke()
            }
        }
    }

    /**
     * When a stored copy parses to a non-null value, no server call is made. This holds until
     * setAsEmptyFavoriteContent or clearCustomizedContent wipes the copy. onFinish is handed
     * through to the server path unchanged.
     */
    fun getFavoriteContentFromUserV2(
        context: Context,
        onFinish: (() -> Unit)? = null
    ) {

        // 1. Try to get favorite content from user locally first
        val locallyFavoriteContent = getFavoriteContentLocal(context)

        if (locallyFavoriteContent != null) {

            _preferenceTopics.value = locallyFavoriteContent

            updateUIWithPreferences(locallyFavoriteContent)

            onFinish?.invoke()

            return
        }

        // 2. If no content found in local storage, try to retrieve from remote server
        refreshPreferencesForUserV2(context, onFinish)
    }

    /**
     * Chains two requests: the channel list, then the catalog for the chosen channel. The non-null
     * URL check guards the first access to the lazy Retrofit instance.
     */
    fun getCategoryKeyForV2(
        onFinish: (() -> Unit)? = null
    ){

        //1. Make sure we have the base url for the request we need to make and perform gets to have content ready
        val remoteConfigData = DependencyProvider.provideRemoteConfigFetch().remoteConfigData.value
        //2. Populate awsUrl checking for nulls
        val awsCustomizableSportsV2 = remoteConfigData?.awsData?.customizableSportsV2

        if(remoteConfigData!=null && awsCustomizableSportsV2 != null){

            //Make api request to get list of channels
            val apiServiceGet = customizableContentRetrofitRequest.create(CustomizeDataApiServicev2::class.java)

            //3. Perform fetch for channels
            HttpProvider.fetchChannelForPreferencesV2(
                apiService = apiServiceGet,
                onComplete = {
                    //"Load" the ID we need to work with
                    var channelID = ""
                    if(it!=null){
                        // Takes the first channel whose name equals "Deportes" exactly,
                        // case-sensitive. With no match or a null list, the id is empty and the
                        // catalog is still requested with an empty key.
                        channelID = it.filter { channel -> channel.name.equals("Deportes") }.getOrNull(0)?.id ?: ""
                    }

                    _sportsChannelId.postValue(channelID)

                    //Fetch catalogo de categorias
                    val apiServiceCatalogo = customizableContentRetrofitRequest.create(CustomizeDataApiServicev2::class.java)

                    HttpProvider.fetchCatalogForChannel(
                        channelKey = channelID,
                        apiService = apiServiceCatalogo,
                        onComplete = {
                            _sportsCategoriesV2.value = it!!.categories!!
                            onFinish?.invoke()
                        },
                        onError = {
                            onFinish?.invoke()
                        }
                    )
                },
                onError = {
                    onFinish?.invoke()
                }
            )
        } else {
            // Without remote config, the catalog is left as it was and the caller continues.
            onFinish?.invoke()
        }

    }

    /**
     * Serializes the whole response as JSON under FAVORITE_DATA, the same key the clearing methods
     * overwrite.
     */
    fun saveFavoriteContentLocal(context: Context, contentToSave: CustomizableContentGetResponse?) {
        val dataToSave = Gson().toJson(contentToSave)
        SharedPrefUtils.saveSharedPreference(context, "FAVORITE_DATA", dataToSave)
    }

    /**
     * Parses the stored JSON back. A null result makes getFavoriteContentFromUserV2 fall through
     * to the server.
     */
    fun getFavoriteContentLocal(context: Context): CustomizableContentGetResponse? {
        val content = SharedPrefUtils.getSharedPreference(context, "FAVORITE_DATA")
        return Gson().fromJson(content, CustomizableContentGetResponse::class.java)
    }
}
