/*
 * Builder seeded with zzbh's shared default; the no-argument constructor always throws
 * NullPointerException.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbg extends zzid implements zzjl {
    zzbg(zzcz marker) {
        super(zzbh.zza());
    }

    private zzbg() {
        super(null);
        throw null;
    }
}
