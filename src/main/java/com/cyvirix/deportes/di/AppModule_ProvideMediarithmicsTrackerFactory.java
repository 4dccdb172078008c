/*
 * A Dagger factory that supplies a MediarithmicsTracker; each get() calls AppModule's provider
 * again, and this class caches nothing.
 */
package com.cyvirix.deportes.di;

import com.galneria.data.cpd.MediarithmicsTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideMediarithmicsTrackerFactory implements Factory<MediarithmicsTracker> {
  @Override
  public MediarithmicsTracker get() {
    return provideMediarithmicsTracker();
  }

  public static AppModule_ProvideMediarithmicsTrackerFactory create() {
    // InstanceHolder builds the field-less factory only on first use, and class initialization by
    // the JVM makes that one-time build thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static MediarithmicsTracker provideMediarithmicsTracker() {
    // This throws if the module returns null, so a null never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMediarithmicsTracker());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideMediarithmicsTrackerFactory INSTANCE = new AppModule_ProvideMediarithmicsTrackerFactory();
  }
}
