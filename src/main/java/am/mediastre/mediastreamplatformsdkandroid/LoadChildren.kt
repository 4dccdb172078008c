/*
 * Turns a media library browse request into a list of child items. The parent id is matched
 * against the sync service's root id and its menu-type markers, the matching handler is called,
 * and its list is wrapped as a LibraryResult. Every failure path gives the same bad-value error.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import com.google.common.collect.ImmutableList
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.loadChildren(
        parentId: String,
        sync: MediastreamPlayerServiceWithSync,
        params: MediaLibraryService.LibraryParams
): LibraryResult<ImmutableList<MediaItem>> {
    return try {
        // Branches are tested in order and the first match wins, so an id containing several
        // markers goes to the earliest one listed.
        when {
            // The root is matched by exact equality, while every later branch only checks whether
            // the marker appears somewhere in the id.
            parentId == sync.rootId -> sync.handleRootItems()
            parentId.contains(MediastreamPlayerServiceWithSync.MenuTypes.LIVE_SELECT.value) ->
                    sync.handleLiveItems(parentId)

            parentId.contains(MediastreamPlayerServiceWithSync.MenuTypes.PODCAST_SELECT.value) ->
                    sync.handlePodcastItems(parentId)

            parentId.contains(MediastreamPlayerServiceWithSync.MenuTypes.SEASON_SELECT.value) ->
                    sync.handlePodcastShowDetails(parentId)

            parentId.contains(MediastreamPlayerServiceWithSync.MenuTypes.EPISODE_SELECT.value) ->
                    sync.handleEpisodeItems(parentId)

            else -> {
                Log.w(sync.LOG_TAG, "Unknown parentId: $parentId")
                // This null, like any null returned by a handler, falls through to the bad-value
                // error below.
                null
            }
        }?.let { LibraryResult.ofItemList(it, params) }
                ?: LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE)
    } catch (e: Exception) {
        // Exceptions from handlers end in the same error code as an unknown id, so callers cannot
        // tell the two apart; only this log records the difference.
        Log.e(sync.TAG, "Error in onGetChildren for parentId=$parentId: ${e.message}", e)
        LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE)
    }
}
