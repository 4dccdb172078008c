/*
 * Dagger module that supplies four app-wide singletons, each created by delegating to the matching
 * DependencyProvider method. Because every method is @Singleton, the component keeps the first
 * instance, so each DependencyProvider method is called at most once per component and every
 * injection site shares that instance.
 */
package com.cyvirix.deportes.di

import com.galneria.data.cpd.MediarithmicsTracker
import com.galneria.data.remoteConfig.RemoteConfigFetch
import com.galneria.data.search.SearchRepository
import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.questions.core.QuestionsManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object AppModule {
    @Provides
    @Singleton
    fun provideRemoteConfigFetch(): RemoteConfigFetch {
        return DependencyProvider.provideRemoteConfigFetch()
    }

    @Provides
    @Singleton
    fun provideSearchRepository(): SearchRepository {
        return DependencyProvider.provideSearchRepository()
    }

    @Provides
    @Singleton
    fun provideQuestionsManager(): QuestionsManager {
        return DependencyProvider.provideQuestionsManager()
    }

    @Provides
    @Singleton
    fun provideMediarithmicsTracker(): MediarithmicsTracker {
        return DependencyProvider.provideMediarithmicsTracker()
    }
}
