package com.google.android.gms.dtdi.analytics

import com.google.android.gms.internal.dtdi.zzax

/** A [LogWriter] which writes an optional [Int] to the log. */
internal class IntegerLogWriter : LogWriter {
    /**
     * A null subject writes nothing; a non-Int subject throws ClassCastException.
     */
    override fun write(builder: zzax, subject: Any?) {
        (subject as Int?)?.let(builder::zzd)
    }
}
