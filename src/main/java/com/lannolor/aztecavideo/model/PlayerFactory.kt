/*
 * Creates a FragmentPlayer; every argument has a default, so newInstance() alone is a valid call.
 */
package com.lannolor.aztecavideo.model

import android.widget.FrameLayout
import com.lannolor.common.Lode

interface PlayerFactory {
    fun newInstance(lode: Lode = Lode(), container: FrameLayout? = null, urlSafeConfig: String? = null): FragmentPlayer
}
