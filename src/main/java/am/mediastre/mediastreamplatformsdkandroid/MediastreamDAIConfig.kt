package am.mediastre.mediastreamplatformsdkandroid

/** A Google DAI live stream as MediastreamDAIController follows it: content [id], asset key, stream and manifest. */
data class MediastreamDAIConfig(
    var id: String? = null,
    var assetKey: String? = null,
    var stream_id: String? = null,
    var stream_manifest: String? = null,
    var polling_frequency: Int = 10,
    var environment: Environment = Environment.PRODUCTION
) {
    enum class Environment { PRODUCTION, DEV }
}
