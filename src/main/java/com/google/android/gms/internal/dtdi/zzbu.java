/*
 * Builder seeded with zzbv's shared default; the no-argument constructor always throws
 * NullPointerException.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbu extends zzid implements zzjl {
    zzbu(zzcz marker) {
        super(zzbv.zza());
    }

    private zzbu() {
        super(null);
        throw null;
    }
}
