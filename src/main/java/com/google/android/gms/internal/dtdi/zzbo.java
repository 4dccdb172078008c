/*
 * Builder seeded with zzbp's shared default; the no-argument constructor always throws
 * NullPointerException.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbo extends zzid implements zzjl {
    zzbo(zzcz marker) {
        super(zzbp.zza());
    }

    private zzbo() {
        super(null);
        throw null;
    }
}
