/*
 * Builder seeded with zzbj's shared default; the no-argument constructor always throws
 * NullPointerException.
 */
package com.google.android.gms.internal.dtdi;

public final class zzbi extends zzid implements zzjl {
    zzbi(zzcz marker) {
        super(zzbj.zza());
    }

    private zzbi() {
        super(null);
        throw null;
    }
}
