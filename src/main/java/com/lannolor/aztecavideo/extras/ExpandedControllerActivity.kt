/*
 * Extends the Cast SDK's full-screen controller so that its options menu, inflated after the
 * parent's, carries a Cast route button bound to media_route_menu_item.
 */
package com.lannolor.aztecavideo.extras

import android.view.Menu
import com.google.android.gms.cast.framework.CastButtonFactory
import com.lannolor.aztecavideo.R

class ExpandedControllerActivity : com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity() {
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.cast_expanded_controller_menu, menu)
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item)
        return true
    }
}
