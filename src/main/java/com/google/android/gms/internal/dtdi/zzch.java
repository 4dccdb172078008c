/*
 * Builder seeded with what zzcs.zza() returns; the no-argument constructor always throws.
 */
package com.google.android.gms.internal.dtdi;

public final class zzch extends zzid implements zzjl {
    zzch(zzcz marker) {
        super(zzcs.zza());
    }

    private zzch() {
        super(null);
        throw null;
    }
}
