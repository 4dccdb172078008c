/*
 * Builder seeded with zzbl's shared default; the no-argument constructor always throws
 * NullPointerException.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbk extends zzid implements zzjl {
    zzbk(zzcz marker) {
        super(zzbl.zza());
    }

    private zzbk() {
        super(null);
        throw null;
    }
}
