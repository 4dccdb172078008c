/*
 * Builder seeded with zzcd's shared default; the no-argument constructor always throws
 * NullPointerException.
 */
package com.google.android.gms.internal.dtdi;

public final class zzcc extends zzid implements zzjl {
    zzcc(zzcz marker) {
        super(zzcd.zza());
    }

    private zzcc() {
        super(null);
        throw null;
    }
}
