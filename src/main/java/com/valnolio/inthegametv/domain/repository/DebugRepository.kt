/*
 * Where log entries go: the logger mode plus sinks for local text, deferred ILog entries and
 * remote content.
 */
package com.valnolio.inthegametv.domain.repository

import com.valnolio.inthegametv.data.repository.DebugRepositoryImpl
import com.valnolio.inthegametv.domain.model.logs.ILog

interface DebugRepository {
    val loggerMode: DebugRepositoryImpl.LoggerMode
    fun addLog(text: String)
    fun addPendingRemoteLog(log: ILog)
    fun addRemoteLog(content: String)
}
