/*
 * Wraps a Boolean flow so that each collection forwards only its false values.
 */
package com.galneria.content

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UnsafeFilterFlow(private val source: Flow<Boolean>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(UnsafeFilterCollector(collector))
    }
}
