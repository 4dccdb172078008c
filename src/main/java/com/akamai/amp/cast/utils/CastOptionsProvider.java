/*
 * Builds the options the Cast framework reads when it makes its cast context, from whatever
 * CastSettings holds at that moment. The receiver app id falls back to the default media receiver
 * when none is set, and a notification target is added only when a target activity is set.
 * CastSettings therefore has to be filled before the cast context is first made, or its values are
 * not used.
 */
package com.akamai.amp.cast.utils;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

/**
 * Options of the cast context: the receiver app set in CastSettings (the default media receiver
 * when none is) and the activity its notification opens. Named in the manifest's
 * com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME meta-data.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        CastSettings settings = CastSettings.get();
        CastOptions.Builder options = new CastOptions.Builder().setReceiverApplicationId(
                settings.getAppId() != null ? settings.getAppId()
                        : CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID);
        // Without a target activity the options carry no cast media options at all.
        if (settings.getTargetActivity() != null) {
            NotificationOptions notification = new NotificationOptions.Builder()
                    .setTargetActivityClassName(settings.getTargetActivity().getName())
                    .build();
            options.setCastMediaOptions(new CastMediaOptions.Builder().setNotificationOptions(notification).build());
        }
        return options.build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null adds no session providers beyond the Cast one.
        return null;
    }
}
