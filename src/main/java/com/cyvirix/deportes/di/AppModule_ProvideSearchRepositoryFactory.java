/*
 * Supplies a SearchRepository for Dagger by delegating each get() to AppModule's provider and
 * rejecting a null result.
 */
package com.cyvirix.deportes.di;

import com.galneria.data.search.SearchRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideSearchRepositoryFactory implements Factory<SearchRepository> {
  @Override
  public SearchRepository get() {
    return provideSearchRepository();
  }

  public static AppModule_ProvideSearchRepositoryFactory create() {
    // Returns the single instance held in InstanceHolder, which is created lazily on first access.
    return InstanceHolder.INSTANCE;
  }

  public static SearchRepository provideSearchRepository() {
    // The module is reached through AppModule.INSTANCE, and a null return throws at once.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSearchRepository());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideSearchRepositoryFactory INSTANCE = new AppModule_ProvideSearchRepositoryFactory();
  }
}
