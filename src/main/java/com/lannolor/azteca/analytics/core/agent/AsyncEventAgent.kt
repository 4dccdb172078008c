package com.lannolor.azteca.analytics.core.agent

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import com.lannolor.azteca.analytics.core.audit.AuditStage
import com.lannolor.azteca.analytics.core.audit.AuditTrail
import com.lannolor.azteca.analytics.core.logging.AnalyticsLogger
import com.lannolor.azteca.analytics.core.middleware.Middleware
import com.lannolor.azteca.analytics.core.model.base.Event
import com.lannolor.azteca.analytics.core.model.base.VideoEvent
import com.lannolor.azteca.analytics.core.model.events.video.VodProgressEvent
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Asynchronous event processing agent with a configurable middleware chain.
 *
 * Events are enqueued via [emit] and processed sequentially through the middleware pipeline
 * in a background coroutine. Supports delay injection and automatic channel overflow handling.
 *
 * **Processing Pipeline:**
 * 1. Event enqueued (non-blocking)
 * 2. Sequential processing through all middleware
 * 3. Early termination if any middleware drops the event
 * 4. Delay injection (default 1000ms plus jitter, short delay for VOD progress events)
 *
 * @property chain Ordered list of middleware to process events through
 * @property delayMs Base delay in milliseconds after processing each event (default 1000ms)
 */
class AsyncEventAgent(
    private val chain: List<Middleware>,
    private val delayMs: Long = 1000L
) {
    companion object {
        private const val TAG = "AZT8000-Analytics"
    }
    /**
     * A single thread runs the worker, so events go through the chain one at a time in enqueue
     * order. Middleware state is only touched from this thread.
     */
    private val dispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    /**
     * A bounded buffer with DROP_OLDEST means trySend never suspends and never fails for a full
     * buffer. Once the capacity of 64 is reached, each new event evicts the oldest queued one, so
     * a long burst loses its earliest events.
     */
    private val channel = Channel<Event>(capacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    private val enqueuedCount = AtomicInteger(0)
    private val processedCount = AtomicInteger(0)

    /**
     * This is set before the launch, so later emit calls skip launching another worker.
     */
    @Volatile private var started = false

    /**
     * Enqueues an event for processing through the middleware pipeline.
     *
     * This method is non-blocking and thread-safe. Events are processed asynchronously
     * in a background coroutine. If the channel buffer is full, the oldest event is dropped.
     *
     * @param e Event to enqueue
     */
    fun emit(e: Event) {
        Log.d(TAG, "enqueue: name=${e.eventName} session=${e.sessionId}${if (e is VideoEvent) " ct=${e.contentType} vid=${e.videoId}" else ""}")
        // The result is not checked. After shutdown the send fails and the event is discarded, but
        // it is still counted and audited below.
        channel.trySend(e)
        enqueuedCount.incrementAndGet()
        AuditTrail.record {
            stage = AuditStage.ENQUEUE
            eventName = e.eventName
            sessionId = e.sessionId
            if (e is VideoEvent) { videoId = e.videoId; contentType = e.contentType }
            if (AuditTrail.includePayload) payload = AuditTrail.snapshotCoreFields(e)
        }
        // The worker is launched lazily on the first emit, after that event is already in the
        // channel.
        start()
    }

    /**
     * Starts the background worker coroutine (called automatically on first emit).
     *
     * Idempotent: subsequent calls are ignored. The worker processes events sequentially
     * through the middleware chain and shuts down when the channel is closed.
     */
    private fun start() {
        synchronized(this) {
            if (started) return
            started = true
        }
        scope.launch {
            Log.d(TAG, "agent: worker started (delayMs=$delayMs)")
            AuditTrail.record { stage = AuditStage.START_WORKER }
            // This suspends while the channel is empty and ends only when the channel is closed.
            for (e in channel) {
                if (!isActive) break
                var current: Event? = e
                val watchCount = e.eventName == "video_live_watch_count"
                Log.d(TAG, "agent: processing ${e.eventName} -> through ${chain.size} middlewares")
                try {
                    for (mw in chain) {
                        val inEvt = current ?: break
                        Log.d(TAG, "mw:${mw::class.java.simpleName}: in=${inEvt.eventName}")
                        AuditTrail.record {
                            stage = AuditStage.MIDDLEWARE_IN
                            middleware = mw::class.java.simpleName
                            eventName = inEvt.eventName
                            sessionId = inEvt.sessionId
                            if (inEvt is VideoEvent) { videoId = inEvt.videoId; contentType = inEvt.contentType }
                            if (AuditTrail.includePayload) payload = AuditTrail.snapshotCoreFields(inEvt)
                        }
                        val next = mw.handle(inEvt)
                        // video_live_watch_count must never be dropped by a middleware
                        val outEvt = if (next == null && inEvt.eventName == "video_live_watch_count") {
                            Log.w(TAG, "mw:${mw::class.java.simpleName}: Intento borrar video_live_watch_count - RESTAURANDO")
                            inEvt
                        } else {
                            next
                        }
                        current = outEvt
                        if (outEvt == null) {
                            Log.d(TAG, "mw:${mw::class.java.simpleName}: dropped ${inEvt.eventName}")
                            AuditTrail.record {
                                stage = AuditStage.MIDDLEWARE_DROP
                                middleware = mw::class.java.simpleName
                                eventName = inEvt.eventName
                                sessionId = inEvt.sessionId
                                if (inEvt is VideoEvent) { videoId = inEvt.videoId; contentType = inEvt.contentType }
                            }
                            break
                        }
                        // This is a reference comparison. A middleware that returns a new but
                        // equal instance is logged as a transform, not a pass.
                        if (outEvt !== inEvt) {
                            Log.d(TAG, "mw:${mw::class.java.simpleName}: transformed ${inEvt.eventName} -> ${outEvt.eventName}")
                            AuditTrail.record {
                                stage = AuditStage.MIDDLEWARE_TRANSFORM
                                middleware = mw::class.java.simpleName
                                eventName = outEvt.eventName
                                sessionId = outEvt.sessionId
                                if (outEvt is VideoEvent) { videoId = outEvt.videoId; contentType = outEvt.contentType }
                                if (AuditTrail.includeDiffs) diffs = AuditTrail.diff(inEvt, outEvt)
                                if (AuditTrail.includePayload) payload = AuditTrail.snapshotCoreFields(outEvt)
                            }
                        } else {
                            Log.d(TAG, "mw:${mw::class.java.simpleName}: pass")
                            AuditTrail.record {
                                stage = AuditStage.MIDDLEWARE_PASS
                                middleware = mw::class.java.simpleName
                                eventName = inEvt.eventName
                                sessionId = inEvt.sessionId
                                if (inEvt is VideoEvent) { videoId = inEvt.videoId; contentType = inEvt.contentType }
                            }
                        }
                    }
                    val final = current
                    if (final != null) {
                        Log.d(TAG, "agent: event passed pipeline: ${final.eventName}")
                        AuditTrail.record { stage = AuditStage.PIPELINE_PASS; eventName = final.eventName; sessionId = final.sessionId; if (final is VideoEvent){ videoId = final.videoId; contentType = final.contentType } }
                    }
                } catch (t: Throwable) {
                    Log.e(TAG, "agent: FATAL pipeline error", t)
                    AuditTrail.record { stage = AuditStage.PIPELINE_ERROR; eventName = current?.eventName ?: e.eventName; sessionId = current?.sessionId ?: e.sessionId; val failed = current ?: e; if (failed is VideoEvent){ videoId = failed.videoId; contentType = failed.contentType } ; reason = t.message }
                    // Only cancellation is rethrown. Other errors are logged and the worker moves on
                    // to the next event.
                    if (t is CancellationException) throw t
                }
                // `current` is the event after the chain, or null if it was dropped. A dropped
                // event still waits the full base delay. Only a VodProgressEvent that survives
                // gets the 50 ms pause.
                val baseDelay = if (current is VodProgressEvent) 50L else delayMs
                // The jitter upper bound is exclusive. With delayMs=2000 the total is 2000..2199
                // ms. A 50 ms base is below 200, so it gets no jitter.
                val delayToUseMs = if (baseDelay >= 200L) Random.nextLong(0L, 200L) else 0L
                val totalDelay = baseDelay + delayToUseMs
                Log.v(TAG, "agent: delay=$totalDelay ms (base=$baseDelay, jitter=$delayToUseMs)")
                // The pause limits throughput. At 2000 ms it is roughly 30 events per minute, and
                // beyond that the buffer starts evicting the oldest events.
                if (totalDelay > 0) delay(totalDelay)
                processedCount.incrementAndGet()
            }
            AnalyticsLogger.i("agent", "Channel closed; worker exiting")
            Log.i(TAG, "agent: worker exiting (channel closed)")
        }
    }

    /**
     * Shuts down the agent and releases resources.
     *
     * Closes the event channel and shuts down the worker thread.
     * After calling this method, the agent cannot be used again.
     */
    fun shutdown() {
        // The channel is closed first so emit stops accepting events. Closing the dispatcher then
        // stops the single worker thread, and the agent cannot be restarted.
        channel.close()
        dispatcher.close()
    }
}
