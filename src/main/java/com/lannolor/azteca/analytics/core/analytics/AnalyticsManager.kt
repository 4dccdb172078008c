/*
 * Turns a screen visit into a screen_view event and hands it to the async agent. Session id,
 * screen id and the fallback channel are read from the session provider when the event is built.
 * setSectionContext only forwards section data to that provider; trackScreenView still takes
 * section and subsection from its own arguments.
 */
package com.lannolor.azteca.analytics.core.analytics

import com.lannolor.azteca.analytics.core.agent.AsyncEventAgent
import com.lannolor.azteca.analytics.core.model.events.screen.ScreenViewEvent
import com.lannolor.azteca.analytics.core.session.SessionProvider

class AnalyticsManager(
    private val agent: AsyncEventAgent,
    private val sessionProvider: SessionProvider
) {
    fun trackScreenView(
        screenName: String,
        screenClass: String,
        section: String? = null,
        subsection: String? = null,
        channel: String? = null,
        program: String? = "azteca-noticias",
        videoTitle: String? = null,
        videoId: String? = null,
        isRestricted: String? = null,
        playlistTitle: String? = null
    ) {
        // The timestamp is taken here, when the event is built, not when the agent delivers it.
        val e = ScreenViewEvent(
            _eventName = "screen_view",
            _ts        = System.currentTimeMillis(),
            _sessionId = sessionProvider.sessionId
        ).apply {
            this.screenName  = screenName
            this.screenClass = screenClass
            this.screenId    = sessionProvider.screenId
            this.section     = section
            this.subsection  = subsection
            // Only a null argument falls back to the provider, so an empty string is kept;
            // playlistTitle below instead treats blank as missing, e.g. playlistTitle "" with
            // subsection "deportes" yields "deportes".
            this.channel     = channel ?: sessionProvider.channel
            this.program     = program
            this.isRestricted = isRestricted
            this.videoTitle  = videoTitle
            this.videoId     = videoId
            // Fallback de playlist_title: usa subsection si no se pasó explícitamente
            this.playlistTitle = playlistTitle?.takeIf { it.isNotBlank() } ?: subsection?.takeIf { it.isNotBlank() }
        }
        agent.emit(e)
    }

    // Asignar contexto de sección
    fun setSectionContext(section: String?, subsection: String?) {
        sessionProvider.setSectionContext(section, subsection)
    }
}
