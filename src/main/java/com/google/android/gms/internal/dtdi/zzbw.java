/*
 * Builder seeded with zzbx's shared default; the no-argument constructor always throws
 * NullPointerException.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbw extends zzid implements zzjl {
    zzbw(zzcz marker) {
        super(zzbx.zza());
    }

    private zzbw() {
        super(null);
        throw null;
    }
}
