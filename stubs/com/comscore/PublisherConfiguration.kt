// Stand-in for Comscore's PublisherConfiguration (SDK not served): the publisher (c2) id a
// client tags for.
package com.comscore

class PublisherConfiguration private constructor(val publisherId: String) {
    class Builder {
        private var publisherId = ""
        fun publisherId(id: String) = apply { publisherId = id }
        fun build() = PublisherConfiguration(publisherId)
    }
}
