// Stand-in for Comscore's streaming ContentMetadata (SDK not served): the labels of a content;
// each customLabels call adds its labels to those given before.
package com.comscore.streaming

class ContentMetadata private constructor(val labels: Map<String, String>) {
    class Builder {
        private val labels = linkedMapOf<String, String>()
        fun customLabels(custom: Map<String, String>) = apply { labels.putAll(custom) }
        fun build() = ContentMetadata(labels.toMap())
    }
}
