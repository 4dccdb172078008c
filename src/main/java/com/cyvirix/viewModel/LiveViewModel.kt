/*
 * Fetches a module list from one URL and exposes it as a screen-state flow plus a refreshing flag.
 * Both loadLiveContent and refresh enqueue the same request and parse the JSON body with Gson into
 * AztecaDeportesData. They publish Success, or Error on a non-2xx reply or a transport failure.
 * loadLiveContent resets the state to Loading and runs once on construction, while refresh leaves
 * the current state shown and only toggles isRefreshing. The nested Factory passes the URL to the
 * constructor.
 */
package com.cyvirix.viewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.local.Modules
import com.galneria.data.retrofit.HttpProvider
import com.galneria.data.retrofit.RetrofitInstance
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveViewModel(
    private val liveUrl: String
) : ViewModel() {

    companion object {
        private const val TAG = "LiveViewModel"
    }

    /**
     * Starts as Loading so the screen has a state before the first reply arrives.
     */
    private val _uiState = MutableStateFlow<LiveUiState>(LiveUiState.Loading)
    val uiState: StateFlow<LiveUiState> = _uiState

    /**
     * True only between a refresh call and its reply; loadLiveContent never touches it.
     */
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    init {
        loadLiveContent()
    }

    fun loadLiveContent() {
        // Reset to Loading so a retry after Error shows progress instead of the old message.
        _uiState.value = LiveUiState.Loading

        RetrofitInstance.apiService.fetchUrlRemoteDataSource(liveUrl).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                Log.i(HttpProvider.TAG, "onComplete: ${response.body()}")
                // A non-2xx reply has a null body, so it is shown as an error.
                if (!response.isSuccessful) {
                    _uiState.value = LiveUiState.Error("Error loading content")
                    return
                }
                val data = HttpProvider.gson.fromJson(response.body(), AztecaDeportesData::class.java)
                Log.i(HttpProvider.TAG, "onComplete: $data")
                // A null parse result or null modules still gives Success, with an empty list
                // rather than an error.
                val modules: List<Modules> = data?.modules ?: emptyList()
                _uiState.value = LiveUiState.Success(modules)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.e(HttpProvider.TAG, "onFailure: ${t.message}")
                _uiState.value = LiveUiState.Error("Error loading content")
            }
        })
    }

    fun refresh() {
        // Returns early while a refresh is in flight, so at most one refresh request runs at a
        // time.
        if (_isRefreshing.value) return
        // Cleared on every reply path below; if any path skipped it, each later refresh call would
        // return early.
        _isRefreshing.value = true
        RetrofitInstance.apiService.fetchUrlRemoteDataSource(liveUrl).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                Log.i(HttpProvider.TAG, "onComplete: ${response.body()}")
                if (!response.isSuccessful) {
                    _uiState.value = LiveUiState.Error("Error loading content")
                    _isRefreshing.value = false
                    return
                }
                val data = HttpProvider.gson.fromJson(response.body(), AztecaDeportesData::class.java)
                Log.i(HttpProvider.TAG, "onComplete: $data")
                val modules: List<Modules> = data?.modules ?: emptyList()
                _uiState.value = LiveUiState.Success(modules)
                _isRefreshing.value = false
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.e(HttpProvider.TAG, "onFailure: ${t.message}")
                _uiState.value = LiveUiState.Error("Error loading content")
                _isRefreshing.value = false
            }
        })
    }

    /**
     * Lets ViewModelProvider build this class with its URL argument, which default no-argument
     * creation cannot pass.
     */
    class Factory(private val liveUrl: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            LiveViewModel(liveUrl) as T
    }
}
