/*
 * Builder seeded with zzbr's shared default; the no-argument constructor always throws
 * NullPointerException.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbq extends zzid implements zzjl {
    zzbq(zzcz marker) {
        super(zzbr.zza());
    }

    private zzbq() {
        super(null);
        throw null;
    }
}
