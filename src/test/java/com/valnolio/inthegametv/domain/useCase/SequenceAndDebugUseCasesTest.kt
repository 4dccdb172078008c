/*
 * Runs two use cases against in-memory collaborators. ValidateSequenceItems gets lambda forms of
 * FindActivity and IsSequenceItemViewed, and the test reads back the item ids it keeps for each
 * mode. EmitLog writes into a real DebugRepositoryImpl through a hand-made ChannelRepository. That
 * test walks the logger through its modes and a missing channel, then checks the local, pending
 * and remote lists.
 */
package com.valnolio.inthegametv.domain.useCase

import com.google.gson.Gson
import com.valnolio.inthegametv.SequenceManager
import com.valnolio.inthegametv.data.repository.DebugRepositoryImpl
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.Channel
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.model.RemoteFirebaseAppInfo
import com.valnolio.inthegametv.domain.model.Sequence
import com.valnolio.inthegametv.domain.model.SequenceItem
import com.valnolio.inthegametv.domain.model.logs.ILog
import com.valnolio.inthegametv.domain.model.logs.LogDisplayContent
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.activity.FindActivity
import com.valnolio.inthegametv.domain.useCase.debug.EmitLog
import com.valnolio.inthegametv.domain.useCase.sequence.IsSequenceItemViewed
import com.valnolio.inthegametv.domain.useCase.sequence.ValidateSequenceItems
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SequenceAndDebugUseCasesTest {

    private data class Activity(override val id: String, override val type: ActivityType) : IActivity

    /**
     * "gone" has no activity in validate's list, and "p2" has the type "Poll" with a capital. The
     * expected results drop gone and keep p2.
     */
    private val items = listOf(
        SequenceItem("p1", "poll"), SequenceItem("t1", "trivia"), SequenceItem("gone", "poll"), SequenceItem("p2", "Poll")
    )
    private val sequence = Sequence("s1", SequenceManager.Mode.ONE, items)

    /**
     * Validates against three fixed activities and returns only the kept ids, in order.
     */
    private fun validate(mode: SequenceManager.Mode, viewed: List<IsSequenceItemViewed.Param> = emptyList()) = runBlocking {
        val activities = listOf(Activity("p1", ActivityType.POLL), Activity("t1", ActivityType.TRIVIA), Activity("p2", ActivityType.POLL))
        ValidateSequenceItems(FindActivity { activities }, IsSequenceItemViewed { viewed })(ValidateSequenceItems.Param(sequence, mode))
            .map { it.id }
    }

    @Test
    fun sequenceItemsAreFilteredAndOrderedByMode() {
        assertEquals(listOf("p1", "t1", "p2"), validate(SequenceManager.Mode.ALL))
        assertEquals(setOf("p1", "t1", "p2"), validate(SequenceManager.Mode.ALL_RANDOM).toSet())
        // With nothing viewed, ROTATION is expected to keep only the first item.
        assertEquals(listOf("p1"), validate(SequenceManager.Mode.ROTATION))
        // Single-item modes skip what was already viewed at that index; ALL ignores it.
        val viewed = listOf(IsSequenceItemViewed.Param("s1", "ONE", 0, items[0]))
        assertEquals(listOf("t1"), validate(SequenceManager.Mode.ONE, viewed))
        assertEquals(listOf("p1", "t1", "p2"), validate(SequenceManager.Mode.ALL, viewed))
        // ONE_RANDOM is only checked for size, because which item it picks is random.
        assertEquals(1, validate(SequenceManager.Mode.ONE_RANDOM, viewed).size)
    }

    /**
     * The remote text is the channel's app id plus the priority, so "app 3" shows which emit
     * reached the remote list.
     */
    private class Log(override val priority: Int) : ILog {
        override val sendToRemote = true
        override val displayContent = LogDisplayContent("vote", mapOf("poll" to "p1"))
        override fun toRemoteContent(appInfo: RemoteFirebaseAppInfo?, gson: Gson) = "${appInfo?.appId} $priority"
    }

    @Test
    fun logsGoLocalAlwaysAndRemoteAsTheModeAndChannelSay() = runBlocking {
        // channel is a captured var, so setting it to null later makes currentChannel throw. With
        // priorities [3], only the ENABLED emit of Log(3) is expected to reach remoteLogs.
        var channel: Channel? = Channel("c1", listOf(3), RemoteFirebaseAppInfo("app", null))
        val channels = object : ChannelRepository {
            override val currentChannel get() = channel ?: throw IllegalStateException("no channel")
        }
        val debug = DebugRepositoryImpl()
        val emit = EmitLog(debug, channels)

        // All five emits add the same local line. The expected sizes show that the PENDING emit
        // adds the single pending entry. The first emit and the one with no channel add nothing
        // remote, and the last emit must not throw.
        emit(EmitLog.Param(Log(3)))
        debug.loggerMode = DebugRepositoryImpl.LoggerMode.PENDING
        emit(EmitLog.Param(Log(3)))
        debug.loggerMode = DebugRepositoryImpl.LoggerMode.ENABLED
        emit(EmitLog.Param(Log(2)))
        emit(EmitLog.Param(Log(3)))
        // The remote line is added on its own coroutine.
        val deadline = System.currentTimeMillis() + 60_000
        // Polls for up to a minute, so the test goes on as soon as the asynchronous remote line
        // lands instead of sleeping a fixed time.
        while (debug.remoteLogs.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // The channel is cleared only after the remote line has arrived, so the ENABLED emits
        // never see the repository that throws.
        channel = null
        emit(EmitLog.Param(Log(3)))

        assertEquals(List(5) { """vote: {"poll":"p1"}""" }, debug.logs)
        assertEquals(1, debug.pendingRemoteLogs.size)
        assertEquals(listOf("app 3"), debug.remoteLogs)
    }
}
