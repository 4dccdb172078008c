// Stand-in for the Insider SDK's event builder (com.useinsider:insider is not served): an event
// name with its parameters; build() records it with the SDK instance that tagged it.
package com.useinsider.insider

class InsiderEvent internal constructor(val name: String, private val insider: Insider) {

    val parameters: MutableMap<String, Any> = mutableMapOf()

    fun addParameterWithBoolean(key: String, value: Boolean): InsiderEvent {
        parameters[key] = value
        return this
    }

    fun build() {
        synchronized(insider.taggedEvents) { insider.taggedEvents.add(this) }
    }
}
