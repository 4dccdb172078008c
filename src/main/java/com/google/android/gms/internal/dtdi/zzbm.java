/*
 * Builder seeded with zzbn's shared default; the no-argument constructor always throws
 * NullPointerException.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbm extends zzid implements zzjl {
    zzbm(zzcz marker) {
        super(zzbn.zza());
    }

    private zzbm() {
        super(null);
        throw null;
    }
}
