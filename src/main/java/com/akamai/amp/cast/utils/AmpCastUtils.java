package com.akamai.amp.cast.utils;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.framework.CastButtonFactory;

/**
 * Cast helpers.
 */
public class AmpCastUtils {

    /** Makes the menu item the cast (media route) button. */
    public static MenuItem initCastButton(Context context, Menu menu, int menuResourceId) {
        return CastButtonFactory.setUpMediaRouteButton(context.getApplicationContext(), menu, menuResourceId);
    }
}
