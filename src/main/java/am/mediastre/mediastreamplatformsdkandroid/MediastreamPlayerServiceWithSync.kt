/*
 * Serves a browsable media tree over a MediaLibrarySession that is created in onCreate and
 * released in onDestroy. Root requests are answered at once. Child requests are answered later,
 * from a coroutine on the main thread that hands the parent id to loadChildren. Below the podcast
 * level, folder ids are a MenuTypes value, a colon, and a show or season id. The handlers cut that
 * id out and use it in the catalogue path they fetch.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.model.auto.GetEpisodesResponse
import am.mediastre.mediastreamplatformsdkandroid.model.auto.GetShowResponse
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaLibraryService.LibraryParams
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.google.gson.Gson
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Media library service that Android Auto browses: root -> live / podcasts -> a show's seasons ->
 * a season's episodes (loadChildren routes the ids). Live items and podcast shows are what the app
 * hands the service; seasons and episodes are fetched from the catalogue server at [catalogUrl]
 * (setting: string auto_catalog_url) as GetShowResponse / GetEpisodesResponse JSON.
 */
class MediastreamPlayerServiceWithSync : MediaLibraryService() {

    /**
     * The values are folder ids, or the prefixes of them. For example, "season_select:42" opens
     * the seasons of show 42.
     */
    enum class MenuTypes(val value: String) {
        LIVE_SELECT("live_select"),
        PODCAST_SELECT("podcast_select"),
        SEASON_SELECT("season_select"),
        EPISODE_SELECT("episode_select")
    }

    val rootId = "root"
    val LOG_TAG = "MSAutoBrowse"
    val TAG = "MSPlayerServiceWithSync"

    /**
     * Empty until onCreate reads the resource. fetch appends paths such as "shows/x/seasons"
     * directly, so the value needs its own trailing separator.
     */
    var catalogUrl = ""
    var liveItems: List<MediaItem> = emptyList()
    var podcastShows: List<MediaItem> = emptyList()

    /**
     * Runs the child loads. onDestroy cancels it together with any load still pending.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var session: MediaLibrarySession? = null

    override fun onCreate() {
        super.onCreate()
        catalogUrl = getString(R.string.auto_catalog_url)
        // The session gets an ExoPlayer of its own, which onDestroy releases before the session.
        session = MediaLibrarySession.Builder(this, ExoPlayer.Builder(this).build(), LibraryCallback()).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? = session

    override fun onDestroy() {
        session?.run {
            // Releasing a media3 session does not release its player, so the player is released
            // here first.
            player.release()
            release()
        }
        session = null
        serviceScope.cancel()
        super.onDestroy()
    }

    private inner class LibraryCallback : MediaLibrarySession.Callback {
        /**
         * Always returns the same root folder and echoes the caller's params.
         */
        override fun onGetLibraryRoot(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<MediaItem>> =
            SettableFuture.create<LibraryResult<MediaItem>>().apply { set(LibraryResult.ofItem(folder(rootId, "Deportes"), params)) }

        override fun onGetChildren(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            // The future stays unset until the coroutine finishes. The page and pageSize arguments
            // are not used, so the whole list comes back.
            val result = SettableFuture.create<LibraryResult<ImmutableList<MediaItem>>>()
            serviceScope.launch {
                // Null params are replaced with empty params, so loadChildren never receives null.
                result.set(loadChildren(parentId, this@MediastreamPlayerServiceWithSync, params ?: LibraryParams.Builder().build()))
            }
            return result
        }
    }

    /**
     * The ids match MenuTypes values, so the router can tell the two branches apart.
     */
    fun handleRootItems(): List<MediaItem> = listOf(
        folder(MenuTypes.LIVE_SELECT.value, getString(R.string.auto_live)),
        folder(MenuTypes.PODCAST_SELECT.value, getString(R.string.auto_podcasts))
    )

    /**
     * Returns the app-supplied list as it is; parentId is not used.
     */
    fun handleLiveItems(parentId: String): List<MediaItem> = liveItems

    /** Each show becomes a folder whose id carries the season marker and the show id. */
    fun handlePodcastItems(parentId: String): List<MediaItem> = podcastShows.map { show ->
        folder("${MenuTypes.SEASON_SELECT.value}:${show.mediaId}", show.mediaMetadata.title?.toString(), show.mediaMetadata.artworkUri)
    }

    /**
     * Returns null when the response has no seasons. Fetch and parse exceptions reach the caller.
     */
    suspend fun handlePodcastShowDetails(parentId: String): List<MediaItem>? {
        // For "season_select:abc" this gives "abc". For an id without the prefix, substringAfter
        // returns the whole id.
        val showId = parentId.substringAfter("${MenuTypes.SEASON_SELECT.value}:")
        val seasons = fetch("shows/$showId/seasons", GetShowResponse::class.java).data?.getSeasons ?: return null
        // Seasons without an id are dropped, because they could not be opened as folders.
        return seasons.filter { it.id != null }.map { season ->
            folder("${MenuTypes.EPISODE_SELECT.value}:${season.id}", season.title, season.picture?.square?.let(Uri::parse))
        }
    }

    /**
     * Returns null when the response has no paginated episodes; only the first page the server
     * returns is listed.
     */
    suspend fun handleEpisodeItems(parentId: String): List<MediaItem>? {
        val seasonId = parentId.substringAfter("${MenuTypes.EPISODE_SELECT.value}:")
        val episodes = fetch("seasons/$seasonId/episodes", GetEpisodesResponse::class.java).data?.getEpisodesPaginated?.episodes
            ?: return null
        // The filter removes null ids, so the id!! below cannot fail.
        return episodes.filter { it.id != null }.map { episode ->
            MediaItem.Builder()
                .setMediaId(episode.id!!)
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle(episode.title)
                        .setArtworkUri(episode.defaultThumbnail?.url?.let(Uri::parse))
                        .setIsBrowsable(false)
                        .setIsPlayable(true)
                        .build()
                )
                .build()
        }
    }

    /**
     * Runs the blocking read on the IO dispatcher with a new Gson for each call; errors propagate
     * to the caller.
     */
    private suspend fun <T> fetch(path: String, type: Class<T>): T = withContext(Dispatchers.IO) {
        Gson().fromJson(URL(catalogUrl + path).readText(), type)
    }

    /**
     * Folders can be browsed but not played, which tells controllers to request their children.
     */
    private fun folder(id: String, title: String?, artwork: Uri? = null): MediaItem = MediaItem.Builder()
        .setMediaId(id)
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(title)
                .setArtworkUri(artwork)
                .setIsBrowsable(true)
                .setIsPlayable(false)
                .build()
        )
        .build()
}
