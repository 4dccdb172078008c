package com.galneria.content

import kotlinx.coroutines.flow.FlowCollector

class UnsafeFilterCollector<T>(
    private val downstream: FlowCollector<T>,
) : FlowCollector<T> {
    // Forwards only values that are false.
    override suspend fun emit(value: T) {
        // Values must be Booleans at runtime because the cast is unchecked against T. Any other
        // type throws here.
        if (!(value as Boolean)) downstream.emit(value)
    }
}
