package com.galneria.data.homefeed.datasource

import com.galneria.data.homefeed.api.HomeFeedApiService
import com.galneria.data.homefeed.api.HomeResponseDto
import com.galneria.data.homefeed.model.NetworkResult

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException
import retrofit2.Response

/**
 * Remote data source for HomeFeed API calls.
 * Wraps API responses in NetworkResult for safe error handling.
 */
class HomeFeedRemoteDataSource(
    private val apiService: HomeFeedApiService
) {
    /**
     * Fetches the complete homepage data.
     * @return NetworkResult containing the home response or error
     */
    suspend fun getHomepage(): NetworkResult<HomeResponseDto> = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO so the blocking error-body read stays off the caller's thread.
        safeApiCall {
            apiService.getHomepage()
        }
    }
    
    /**
     * Fetches content for a specific dynamic URL.
     * @param url The URL to fetch dynamic content from
     * @return NetworkResult containing the home response or error
     */
    suspend fun getDynamicContent(url: String): NetworkResult<HomeResponseDto> = withContext(Dispatchers.IO) {
        safeApiCall {
            apiService.getDynamicContent(url)
        }
    }
    
    /**
     * Executes an API call safely wrapping the response in NetworkResult.
     */
    private suspend fun <T> safeApiCall(apiCall: suspend () -> Response<T>): NetworkResult<T> {
        return try {
            val response = apiCall()
            if (response.isSuccessful) {
                // A successful status with no body, such as 204, still becomes an Error with code
                // -1, the same code used for an unknown host.
                response.body()?.let {
                    NetworkResult.Success(it)
                } ?: NetworkResult.Error(
                    code = -1,
                    message = "Response body is null"
                )
            } else {
                // The code here is the HTTP status, for example 404, and the error body's text
                // becomes the message.
                NetworkResult.Error(
                    code = response.code(),
                    message = response.errorBody()?.string() ?: "Unknown error"
                )
            }
        } catch (e: Exception) {
            // An IOException thrown while reading the error body also ends up here.
            mapExceptionToError(e)
        }
    }
    
    /**
     * Maps exceptions to appropriate NetworkResult.Error instances.
     */
    private fun <T> mapExceptionToError(e: Exception): NetworkResult<T> {
        // Order matters: UnknownHostException and SocketTimeoutException are both IOExceptions, so
        // they must be matched first or they would get code -3. Negative codes mark failures with
        // no HTTP status.
        return when (e) {
            is UnknownHostException -> NetworkResult.Error(
                code = -1,
                message = "No internet connection",
                exception = e
            )
            is SocketTimeoutException -> NetworkResult.Error(
                code = -2,
                message = "Connection timeout",
                exception = e
            )
            is IOException -> NetworkResult.Error(
                code = -3,
                message = "Network error: ${e.message}",
                exception = e
            )
            is HttpException -> NetworkResult.Error(
                code = e.code(),
                message = e.message ?: "HTTP error",
                exception = e
            )
            else -> NetworkResult.Error(
                code = -4,
                message = "Unexpected error: ${e.message}",
                exception = e
            )
        }
    }
}
