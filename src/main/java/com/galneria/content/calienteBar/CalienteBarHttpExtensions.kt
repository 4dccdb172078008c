/*
 * Adds a GET helper on URL strings that reads the whole response body and, for 2xx codes, parses
 * it into clazz through CalienteBarJsonParser. The callback gets (true, value) only when parsing
 * returns non-null; other codes, a null parse, and failures before delivery all report (false,
 * null).
 */
package com.galneria.content.calienteBar

import java.net.HttpURLConnection
import java.net.URL

// Runs the request on a new thread; the callback is invoked from that thread.
internal fun <T> String.httpGet(clazz: Class<T>, callback: (Boolean, T?) -> Unit) {
    Thread {
        // Set just before the callback runs, so an exception thrown by the callback itself does
        // not trigger a second call.
        var delivered = false
        try {
            (URL(this).openConnection() as HttpURLConnection).let { conn ->
                try {
                conn.requestMethod = "GET"
                conn.connectTimeout = 10000
                conn.readTimeout = 10000

                val code = conn.responseCode
                val stream =
                    if (code in 200..299) conn.inputStream
                    else conn.errorStream

                val body = stream.bufferedReader().use { it.readText() }

                val parsed =
                    if (code !in 200..299) null
                    else CalienteBarJsonParser.parse(body, clazz)

                delivered = true
                callback(parsed != null, parsed)
                } finally {
                    conn.disconnect()
                }
            }
        } catch (e: Exception) {
            if (!delivered) callback(false, null)
        }
    }.start()
}
