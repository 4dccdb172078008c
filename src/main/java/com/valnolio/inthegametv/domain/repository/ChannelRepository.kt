package com.valnolio.inthegametv.domain.repository

import com.valnolio.inthegametv.domain.model.Channel

interface ChannelRepository {
    /** The channel in use; throws IllegalStateException while none is loaded. */
    val currentChannel: Channel
}
