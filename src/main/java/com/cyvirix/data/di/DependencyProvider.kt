/*
 * Holds single shared instances for the app's data layer, which initialize builds from the
 * Application. The remote config fetcher is built first because the search repository takes it.
 * The questions manager wraps a repository over a network service built on the shared Retrofit
 * API, and the tracker reads its domain from a string resource. Every field is lateinit, so
 * initialize must run before any provide call or property read, or that access throws. Calling
 * initialize again replaces all the instances.
 */
package com.cyvirix.data.di

import android.app.Application

import com.cyvirix.deportes.R
import com.galneria.data.cpd.MediarithmicsProvider
import com.galneria.data.cpd.MediarithmicsTracker
import com.galneria.data.questions.AppQuestionsService
import com.galneria.data.remoteConfig.RemoteConfigFetch
import com.galneria.data.retrofit.RetrofitInstance
import com.galneria.data.search.SearchRepository
import com.cyvirix.questions.core.QuestionsManager
import com.cyvirix.questions.core.QuestionsManagerImpl
import com.cyvirix.questions.core.QuestionsRepository
import com.cyvirix.questions.core.QuestionsService

object DependencyProvider {
    private lateinit var remoteConfigFetch: RemoteConfigFetch

    /**
     * Unlike the other fields, its setter is public, so outside code can replace what
     * provideSearchRepository returns.
     */
    lateinit var searchRepository: SearchRepository

    lateinit var questionsManager: QuestionsManager
        private set

    private lateinit var mediarithmicsTracker: MediarithmicsTracker

    fun initialize(app: Application) {
        remoteConfigFetch = RemoteConfigFetch(app.applicationContext)
        searchRepository = SearchRepository(remoteConfigFetch)
        // Initialize questions manager with the network API service
        val questionsService: QuestionsService = AppQuestionsService(RetrofitInstance.apiService)
        questionsManager = QuestionsManagerImpl(QuestionsRepository(questionsService))
        // Initialize Mediarithmics tracker
        mediarithmicsTracker = MediarithmicsTracker(
            app.applicationContext, MediarithmicsProvider(app.getString(R.string.mediarithmics_domain))
        )
    }

    fun provideRemoteConfigFetch(): RemoteConfigFetch = remoteConfigFetch

    fun provideSearchRepository(): SearchRepository = searchRepository

    fun provideQuestionsManager(): QuestionsManager = questionsManager
    
    fun provideMediarithmicsTracker(): MediarithmicsTracker = mediarithmicsTracker
}
