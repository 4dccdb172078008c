/*
 * Supplies a QuestionsManager for Dagger; get() and the static provideQuestionsManager both end in
 * the same null-checked AppModule call.
 */
package com.cyvirix.deportes.di;

import com.cyvirix.questions.core.QuestionsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideQuestionsManagerFactory implements Factory<QuestionsManager> {
  @Override
  public QuestionsManager get() {
    return provideQuestionsManager();
  }

  public static AppModule_ProvideQuestionsManagerFactory create() {
    // Returns the same instance on every call, built once by InstanceHolder.
    return InstanceHolder.INSTANCE;
  }

  public static QuestionsManager provideQuestionsManager() {
    // A null from the module throws here instead of being passed on.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideQuestionsManager());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideQuestionsManagerFactory INSTANCE = new AppModule_ProvideQuestionsManagerFactory();
  }
}
