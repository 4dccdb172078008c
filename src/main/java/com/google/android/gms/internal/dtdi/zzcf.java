/*
 * Builder seeded with zzcg's shared default; the no-argument constructor always throws
 * NullPointerException.
 */
package com.google.android.gms.internal.dtdi;

public final class zzcf extends zzid implements zzjl {
    zzcf(zzcz marker) {
        super(zzcg.zza());
    }

    private zzcf() {
        super(null);
        throw null;
    }
}
