package com.google.android.gms.dtdi.core

/**
 * Holds a list of supported API surfaces.
 *
 * @property [apiSurfaces] the list of supported API surfaces.
 */
class zzm (
  private val apiSurfaces: List<Int>
) {

  /**
   * Returns the constructor's list instance itself, with no copy made.
   */
  fun zza(): List<Int> = apiSurfaces
}
