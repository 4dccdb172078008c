package com.google.android.gms.dtdi.core

import kotlin.annotation.AnnotationRetention

/** Defined scopes within the `AndroidRole` enum type. */
@Retention(AnnotationRetention.SOURCE)
public annotation class AndroidRoleScopes {
  /**
   * With source retention this is a marker only; the constants are plain Ints.
   */
  public companion object {
    /** Represents that the scope was not set by the application (default value). */
    public const val UNKNOWN: Int = 0
  }
}
