// Stand-in for the IMA SDK's AdError (com.google.ads.interactivemedia.v3, not served by the
// registry): an ad failure with its message, the one member the player callbacks read.
package com.google.ads.interactivemedia.v3.api

class AdError(message: String) : Exception(message)
