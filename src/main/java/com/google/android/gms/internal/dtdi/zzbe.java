/*
 * Builder seeded with zzbf's shared default; the no-argument constructor always throws
 * NullPointerException.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbe extends zzid implements zzjl {
    zzbe(zzcz marker) {
        super(zzbf.zza());
    }

    private zzbe() {
        super(null);
        throw null;
    }
}
