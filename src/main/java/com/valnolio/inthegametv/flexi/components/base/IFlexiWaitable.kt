package com.valnolio.inthegametv.flexi.components.base

import kotlinx.coroutines.sync.Mutex

/** A component whose content may not be ready yet; its state stays locked until it is. */
interface IFlexiWaitable {
    val childContentState: Mutex

    companion object {
        fun tryUnlock(state: Mutex) {
            if (state.isLocked) state.unlock()
        }
    }
}
