/*
 * Builder seeded with zzce's shared default; the no-argument constructor always throws
 * NullPointerException.
 */
package com.google.android.gms.internal.dtdi;

public final class zzcb extends zzid implements zzjl {
    zzcb(zzcz marker) {
        super(zzce.zza());
    }

    private zzcb() {
        super(null);
        throw null;
    }
}
