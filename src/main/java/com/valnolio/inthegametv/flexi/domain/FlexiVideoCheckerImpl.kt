/*
 * Checks a Flexi model by sending a HEAD request for each video element in its object grid and its
 * gallery. The model comes back unchanged only if every video yields a Last-Modified value;
 * otherwise, or on any exception, the result is null. Each successful check also passes that value
 * to the element through setLastModified.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.flexi.domain.model.FlexiColumnKind
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel
import kotlin.coroutines.cancellation.CancellationException

class FlexiVideoCheckerImpl(
    private val networkCallExecutor: INetworkCallExecutor
) : FlexiVideoChecker {

    override suspend fun validateVideo(flexi: FlexiModel?): FlexiModel? {
        return try {
            // The all calls stop at the first invalid element, so later videos are not requested;
            // a null list counts as valid.
            val isObjectsValid = flexi?.objects?.all { obj ->
               obj.rows.all { row ->
                   row.columns.all { col ->
                       validateElement(col.element)
                   }
               }
           } ?: true
            val isGalleryValid = flexi?.objectsGallery?.all { element ->
                validateElement(element)
            } ?: true
            if (isObjectsValid && isGalleryValid) flexi else null
        } catch (e: Exception) {
            // Cancellation is rethrown so coroutine cancellation still propagates instead of
            // turning into a null result.
            if (e is CancellationException) throw e
            e.printStackTrace()
            null
        }
    }

    // A video element is valid only if a HEAD request on its URL yields a Last-Modified value
    private suspend fun validateElement(flexiElement: FlexiElement?): Boolean {
        if (flexiElement == null) return true
        if (flexiElement.type != FlexiColumnKind.VIDEO) return true
        val videoUrl = flexiElement.value

        // A video with no URL fails without any network call.
        if (videoUrl.isNullOrEmpty()) {
            return false
        }
        val lastModified = networkCallExecutor.executeHeadAndGetLastModified(videoUrl)
        lastModified?.let { flexiElement.setLastModified(it) }
        return lastModified != null
    }
}
