/*
 * Builder seeded with what zzcj.zza() returns; the no-argument constructor always throws.
 */
package com.google.android.gms.internal.dtdi;

public final class zzci extends zzid implements zzjl {
    zzci(zzcz marker) {
        super(zzcj.zza());
    }

    private zzci() {
        super(null);
        throw null;
    }
}
