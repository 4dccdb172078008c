/*
 * Keeps the latest capacity formatted lines in memory, appending until full and then overwriting
 * slot i. Once wrapped, dump returns slot order rather than time order.
 */
package com.lannolor.azteca.analytics.core.logging

class MemoryRingSink(private val capacity: Int = 200) : LogSink {
    private val buf = ArrayList<String>(capacity)
    private var i = 0
    override fun log(level: LogLevel, tag: String, msg: String, tr: Throwable?) {
        synchronized(this) {
            val line = "$level/$tag: $msg${if (tr != null) " | ${tr.message}" else ""}"
            if (buf.size < capacity) buf.add(line) else { buf[i] = line; i = (i + 1) % capacity }
        }
    }
    @Synchronized fun dump(): List<String> = buf.toList()
}
