/*
 * Builder seeded with zzbt's shared default; the no-argument constructor always throws
 * NullPointerException.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbs extends zzid implements zzjl {
    zzbs(zzcz marker) {
        super(zzbt.zza());
    }

    private zzbs() {
        super(null);
        throw null;
    }
}
