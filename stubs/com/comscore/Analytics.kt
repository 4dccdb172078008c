// Stand-in for the Comscore Analytics SDK (com.comscore:android-analytics), which is not served:
// only the members the project calls. start() marks tagging as started for the configured
// publishers; the streaming events that the real SDK would send to its collector are kept in
// [dispatched] in the order they happen.
package com.comscore

import android.content.Context

object Analytics {
    private val configuration = Configuration()
    var isStarted = false
        private set
    val dispatched: MutableList<Map<String, String>> = mutableListOf()

    @JvmStatic
    fun getConfiguration(): Configuration = configuration

    @JvmStatic
    fun start(context: Context) {
        isStarted = configuration.publishers.isNotEmpty()
    }

    internal fun dispatch(labels: Map<String, String>) {
        if (!isStarted) return
        configuration.publishers.forEach { publisher ->
            dispatched += labels + mapOf("c2" to publisher.publisherId, "ns_ap_an" to configuration.applicationName)
        }
    }
}

/** The client configuration: the publishers tagged and the application's name. */
class Configuration {
    internal val publishers = mutableListOf<PublisherConfiguration>()
    var applicationName: String = ""
        private set

    fun addClient(publisher: PublisherConfiguration) {
        if (publishers.none { it.publisherId == publisher.publisherId }) publishers += publisher
    }

    fun setApplicationName(name: String) {
        applicationName = name
    }
}
