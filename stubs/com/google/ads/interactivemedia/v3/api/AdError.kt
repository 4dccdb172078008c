// Stand-in for the IMA SDK's AdError (com.google.ads.interactivemedia.v3, not served here):
// an ad failure carrying its message, which is all the project's callbacks read.
package com.google.ads.interactivemedia.v3.api

class AdError(message: String?) : Exception(message)
