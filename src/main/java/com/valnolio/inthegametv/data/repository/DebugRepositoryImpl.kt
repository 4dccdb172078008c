package com.valnolio.inthegametv.data.repository

import com.valnolio.inthegametv.domain.model.logs.ILog
import com.valnolio.inthegametv.domain.repository.DebugRepository
import java.util.Collections

/**
 * Keeps the debug view's lines, the logs held back while remote logging is pending, and the remote
 * lines waiting to be uploaded.
 */
class DebugRepositoryImpl(override var loggerMode: LoggerMode = LoggerMode.DISABLED) : DebugRepository {

    enum class LoggerMode { DISABLED, PENDING, ENABLED }

    val logs: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val pendingRemoteLogs: MutableList<ILog> = Collections.synchronizedList(mutableListOf())
    val remoteLogs: MutableList<String> = Collections.synchronizedList(mutableListOf())

    override fun addLog(text: String) {
        logs.add(text)
    }

    override fun addPendingRemoteLog(log: ILog) {
        pendingRemoteLogs.add(log)
    }

    override fun addRemoteLog(content: String) {
        remoteLogs.add(content)
    }
}
