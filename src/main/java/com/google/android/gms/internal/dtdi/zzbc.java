/*
 * Builder seeded with zzbd's shared default; the no-argument constructor always throws
 * NullPointerException.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbc extends zzid implements zzjl {
    zzbc(zzcz marker) {
        super(zzbd.zza());
    }

    private zzbc() {
        super(null);
        throw null;
    }
}
