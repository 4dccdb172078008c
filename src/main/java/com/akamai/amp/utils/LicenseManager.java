/*
 * Verifies a player licence string against an embedded EC public key, records why it passed or
 * failed, and puts a notice view in the player container when playback is refused or the licence
 * has expired. isLicenseValid runs the check and sets the state the getters read afterwards, so
 * they reflect the last call. All notices reuse one TextView, added to the container once.
 */
package com.akamai.amp.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.akamai.amp.media.VideoPlayerContainer;
import com.cyvirix.deportes.R;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Checks the player licence: "payload.signature" in Base64, where the payload
 * "packageName;yyyy-MM-dd" names the app allowed to play and the last day it may, signed with
 * the licensing key (ECDSA P-256, SHA-256). A licence that is missing, malformed, wrongly signed
 * or for another app refuses playback, and the container shows why. An expired one (cause 0)
 * still plays and shows the expired notice once the stream is ready.
 */
public class LicenseManager {

    private static final String TAG = "LicenseManager";

    /** The licence is valid. */
    public static final int CAUSE_NONE = -1;
    /**
     * An expired licence makes isLicenseValid return false without the refusal notice;
     * showExpiredNotification shows its own notice.
     */
    public static final int CAUSE_EXPIRED = 0;
    public static final int CAUSE_NO_LICENSE = 1;
    public static final int CAUSE_INVALID = 2;
    public static final int CAUSE_OTHER_APP = 3;

    /**
     * The X.509-encoded public key, in Base64, that licence signatures are verified against.
     */
    private static final String LICENSING_PUBLIC_KEY =
            "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEUd09PlAvEn9D7eRr/gN/DUb+YDui39NokZE2akPp3orZGPycAWtyJmln6qRTd/c9wFbACnAWivEcXW75ssQcSQ==";

    private final Context mContext;
    private final VideoPlayerContainer mContainer;
    private boolean mValid = false;
    /**
     * Starts as no licence, so getCause before any check reports a missing licence.
     */
    private int mCause = CAUSE_NO_LICENSE;
    private String mPackageName;
    private Date mExpirationDate;
    private TextView mNotice;

    public LicenseManager(Context context, VideoPlayerContainer container) {
        mContext = context;
        mContainer = container;
    }

    public boolean isLicenseValid(String license) {
        // State is cleared first so a failing check does not keep the previous licence's package
        // or date.
        mValid = false;
        mPackageName = null;
        mExpirationDate = null;
        mCause = check(license);
        mValid = mCause == CAUSE_NONE;
        // Only the missing, invalid and other-app causes log and show the invalid notice.
        if (!mValid && mCause != CAUSE_EXPIRED) {
            LogManager.error(TAG, "Playback refused: " + (mCause == CAUSE_NO_LICENSE ? "no licence set"
                    : mCause == CAUSE_OTHER_APP ? "licence is for " + mPackageName : "licence is not valid"));
            showNotice(R.string.akamai_license_invalid);
        }
        return mValid;
    }

    /** CAUSE_NONE when the licence is valid, else why it is not. */
    private int check(String license) {
        // Null or empty is reported as no licence, apart from a malformed one.
        if (license == null || license.isEmpty()) {
            return CAUSE_NO_LICENSE;
        }
        try {
            // The first dot splits payload from signature; the Base64 alphabet has no dot, so
            // everything after it is signature.
            int dot = license.indexOf('.');
            if (dot < 0) {
                return CAUSE_INVALID;
            }
            // Bad Base64 throws IllegalArgumentException, which the catch turns into
            // CAUSE_INVALID, as it does any key or signature error.
            byte[] payload = Base64.decode(license.substring(0, dot), Base64.DEFAULT);
            byte[] signature = Base64.decode(license.substring(dot + 1), Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(LICENSING_PUBLIC_KEY, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(key);
            verifier.update(payload);
            if (!verifier.verify(signature)) {
                return CAUSE_INVALID;
            }
            // Fields are read only after the signature over the raw payload bytes has verified.
            String[] fields = new String(payload, StandardCharsets.UTF_8).split(";");
            // Exactly two fields are needed; "pkg;" splits into one, since trailing empty strings
            // are dropped, and is invalid.
            if (fields.length != 2) {
                return CAUSE_INVALID;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            mPackageName = fields[0];
            // The day parses to UTC midnight; adding a day minus 1 ms moves the expiry to
            // 23:59:59.999 UTC of that last day.
            mExpirationDate = new Date(format.parse(fields[1]).getTime() + TimeUnit.DAYS.toMillis(1) - 1);
        } catch (Exception e) {
            return CAUSE_INVALID;
        }
        // The package is checked before expiry, so an expired licence for another app reports the
        // other app.
        if (!mPackageName.equals(mContext.getPackageName())) {
            return CAUSE_OTHER_APP;
        }
        // before is strict, so the licence expires only once its last millisecond has passed.
        return mExpirationDate.before(new Date()) ? CAUSE_EXPIRED : CAUSE_NONE;
    }

    public int getCause() {
        return mCause;
    }

    public boolean getLicenseValidValue() {
        return mValid;
    }

    public String getLicensePackageName() {
        return mPackageName;
    }

    public Date getLicenseExpirationDate() {
        return mExpirationDate;
    }

    public long getDaysUntilExpiration() {
        // Without a parsed date there is nothing to count, so 0 is returned.
        if (mExpirationDate == null) {
            return 0;
        }
        // toDays truncates toward zero: 36 hours left gives 1, 12 hours past expiry gives 0 and 36
        // hours past gives -1.
        return TimeUnit.MILLISECONDS.toDays(mExpirationDate.getTime() - System.currentTimeMillis());
    }

    public void showExpiredNotification() {
        LogManager.error(TAG, "The player licence has expired");
        showNotice(R.string.akamai_license_expired);
    }

    private void showNotice(int text) {
        // Without a container nothing is shown, and the log line is the only trace.
        if (mContainer == null) {
            return;
        }
        // The view is built once and reused, so repeated notices replace its text instead of
        // stacking views.
        if (mNotice == null) {
            mNotice = new TextView(mContext);
            mNotice.setTextColor(Color.WHITE);
            // Black at alpha 0x99, so the video stays faintly visible behind the text.
            mNotice.setBackgroundColor(0x99000000);
            mNotice.setGravity(Gravity.CENTER);
            // Padding is given in pixels, not density-independent units.
            mNotice.setPadding(16, 16, 16, 16);
        }
        mNotice.setText(text);
        // Added only when not attached yet, centred in the container at its wrapped size.
        if (mNotice.getParent() == null) {
            mContainer.addView(mNotice, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Keeps the notice above views the container added after it.
        mNotice.bringToFront();
    }
}
