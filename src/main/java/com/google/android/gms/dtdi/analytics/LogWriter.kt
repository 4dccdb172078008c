package com.google.android.gms.dtdi.analytics

import com.google.android.gms.internal.dtdi.zzax

/** Writes fields derived from a subject into a log record. */
internal interface LogWriter {
  fun write(builder: zzax, subject: Any?)
}
