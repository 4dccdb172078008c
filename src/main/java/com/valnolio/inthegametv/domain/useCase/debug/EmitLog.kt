/*
 * Records one log: its display text, if present, goes to the debug repository's local list, and if
 * remote sending is wanted and allowed, the log is either queued as pending or sent on a
 * background coroutine.
 */
package com.valnolio.inthegametv.domain.useCase.debug

import com.google.gson.Gson
import com.valnolio.inthegametv.data.repository.DebugRepositoryImpl
import com.valnolio.inthegametv.domain.model.logs.ILog
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EmitLog(
    private val debugRepository: DebugRepository,
    private val channelRepository: ChannelRepository
) : SimpleUseCase<EmitLog.Param, Unit>(null) {
    data class Param(val log: ILog)

    override suspend fun execute(parameters: Param) {
        val log = parameters.log
        val gson = Gson()

        log.displayContent?.let { displayModel ->
            val displayText = displayModel.toDisplayText(gson)
            debugRepository.addLog(displayText)
        }

        /**
         * Remote handling needs both a logger mode other than DISABLED and the log's own
         * sendToRemote flag; the local step above does not depend on either.
         */
        if (debugRepository.loggerMode != DebugRepositoryImpl.LoggerMode.DISABLED && log.sendToRemote) {
            if (debugRepository.loggerMode == DebugRepositoryImpl.LoggerMode.PENDING) {
                // In PENDING mode the log is queued as is, without being converted to remote
                // content.
                debugRepository.addPendingRemoteLog(log)
            } else {
                try {
                    // Only priorities listed in the current channel's log levels are sent; an
                    // IllegalStateException raised by this check skips remote logging.
                    if (channelRepository.currentChannel.logLevels.contains(log.priority)) {
                        // Fire-and-forget: execute returns before the log is sent, the channel is
                        // read again inside, and exceptions thrown there escape this try block.
                        CoroutineScope(Dispatchers.IO).launch {
                            val channel = channelRepository.currentChannel
                            val remoteContent = log.toRemoteContent(channel.remoteFirebaseAppInfo, gson)
                            debugRepository.addRemoteLog(remoteContent)
                        }
                    }
                } catch (_: IllegalStateException) {
                    // Skip remote logging.
                }
            }
        }
    }
}
