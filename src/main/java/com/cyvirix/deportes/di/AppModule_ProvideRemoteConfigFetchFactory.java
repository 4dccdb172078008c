/*
 * A Dagger factory for RemoteConfigFetch; every get() asks AppModule for a value and checks it for
 * null, with no caching here.
 */
package com.cyvirix.deportes.di;

import com.galneria.data.remoteConfig.RemoteConfigFetch;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideRemoteConfigFetchFactory implements Factory<RemoteConfigFetch> {
  @Override
  public RemoteConfigFetch get() {
    return provideRemoteConfigFetch();
  }

  public static AppModule_ProvideRemoteConfigFetchFactory create() {
    // Returns one shared factory, since the class has no state that could differ between callers.
    return InstanceHolder.INSTANCE;
  }

  public static RemoteConfigFetch provideRemoteConfigFetch() {
    // The static form lets generated code get the value without a factory instance; it throws on a
    // null result.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRemoteConfigFetch());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideRemoteConfigFetchFactory INSTANCE = new AppModule_ProvideRemoteConfigFetchFactory();
  }
}
