package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.common.MediaItem
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Fills the reels feed from the player's reels list on the embed host
 * ({embedHost}/api/reels/{playerId}, answering {"data": [ConfigMain...], "next": url or null}),
 * a page at a time, the next one once the user is [preload] reels from the end. With [adsConfig],
 * an ad slot goes after every `interval` reels.
 */
class ReelsContentManager(
    private val context: Context,
    private val playerId: String,
    private val embedHost: String,
    private val mediaProvider: DynamicMediaProvider,
    private val adsConfig: ConfigMain.Ads?,
    private val baseConfig: MediastreamPlayerConfig?,
    private val preload: Int
) {
    private class ReelsPage(val data: List<ConfigMain>? = null, val next: String? = null)

    private val api = ApiService(embedHost)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var nextUrl: String? = "${embedHost.trimEnd('/')}/api/reels/$playerId"
    private var loading: Job? = null
    private var reelsSinceAd = mediaProvider.itemCount
    private var adCount = 0

    /** Told of the items each page adds: their first position and their count. */
    var onItemsAdded: ((start: Int, count: Int) -> Unit)? = null

    init {
        loadMoreIfNeeded(0)
    }

    fun loadMoreIfNeeded(position: Int) {
        val url = nextUrl ?: return
        if (loading?.isActive == true || position + preload < mediaProvider.itemCount - 1) return
        loading = scope.launch {
            val page = try {
                val response = api.getMetaData(url)
                Gson().fromJson(response.body()?.string() ?: return@launch, ReelsPage::class.java)
            } catch (e: Exception) {
                Log.e(TAG, "Reels list not loaded from $url", e)
                return@launch
            }
            nextUrl = page.next
            val start = mediaProvider.itemCount
            page.data.orEmpty().filter { it.srcList.isNotEmpty() }.forEach { reel ->
                val interval = adsConfig?.interval ?: 0
                if (!adsConfig?.adTagUrl.isNullOrEmpty() && interval > 0 && reelsSinceAd >= interval) {
                    mediaProvider.addItem(adItem(adsConfig!!))
                    reelsSinceAd = 0
                }
                mediaProvider.addItem(reelItem(reel))
                reelsSinceAd++
            }
            if (mediaProvider.itemCount > start) onItemsAdded?.invoke(start, mediaProvider.itemCount - start)
        }
    }

    /** A reel plays its source in the configured format, else HLS, else any, with the reels query. */
    private fun reelItem(reel: ConfigMain): ReelItem {
        val format = baseConfig?.playlistVideoFormat
            ?: baseConfig?.videoFormat?.takeIf { it in reel.srcList.keys } ?: "hls"
        val url = (reel.srcList[format] ?: reel.srcList.values.first()) + buildReelsQueryString(context, reel, baseConfig)
        val id = reel.id ?: url
        return ReelItem(
            id = id,
            title = reel.title ?: "",
            thumbnailUrl = reel.poster ?: "",
            videoUrl = url,
            mediaItem = MediaItem.Builder().setUri(url).setMediaId(id).build(),
            description = reel.description,
            date = reel.date,
            tags = reel.tags,
            baseConfig = reel,
            reelPlayerConfig = baseConfig
        )
    }

    /** An ad slot plays the ads of its tag alone. */
    private fun adItem(ads: ConfigMain.Ads): ReelItem {
        val id = "ad-${++adCount}"
        val tag = Uri.parse(ads.adTagUrl)
        return ReelItem(
            id = id,
            mediaItem = MediaItem.Builder().setUri(tag).setMediaId(id)
                .setAdsConfiguration(MediaItem.AdsConfiguration.Builder(tag).build()).build(),
            reelPlayerConfig = baseConfig,
            isAd = true,
            showAdTitle = ads.showTitle ?: true,
            showAdDescription = ads.showDescription ?: true
        )
    }

    fun release() {
        scope.cancel()
        onItemsAdded = null
    }

    companion object {
        private const val TAG = "ReelsContentManager"
    }
}

/**
 * The query a reel's source carries: the platform's playback, session and user ids of the reel,
 * the player and the app it plays in.
 */
fun buildReelsQueryString(context: Context, config: ConfigMain, msConfig: MediastreamPlayerConfig?): String {
    val params = listOf(
        "MDSTRMPID" to config.MDSTRMPID,
        "MDSTRMSID" to config.MDSTRMSID,
        "MDSTRMUID" to config.MDSTRMUID,
        "player" to msConfig?.playerId,
        "ref" to context.packageName
    ).filter { !it.second.isNullOrEmpty() }
    return if (params.isEmpty()) "" else params.joinToString("&", "?") { (key, value) -> "$key=${Uri.encode(value)}" }
}
