// Stand-in for the app's backend servers (home JSON and its sections, live, results, search and
// search landing, favorites, questions, login, Mediarithmics, force-update config and its image,
// Caliente bar, the player's reels lists, their clips and ad tag),
// which can't be had here. It listens on 127.0.0.1 at the port given (setting: system property
// backend.port, default 8470) and serves the plain data files of a folder (setting: backend.data,
// default stubs/backend): a GET of /a/b answers with the file a/b or a/b.json, where the text
// {{BASE}} stands for this server's own address. Search filters its index by the query's words,
// favorites PUT stores the items that later GETs return, the Google sign-in's token exchange
// (POST /oauth2/v4/token) answers with an access token derived from the code it is sent, login
// answers for the user it is sent, and POSTs are kept in [received] so tests can read what the app sent.
// Start command: java -cp <test class path> standin.backend.BackendStandInKt [dataDir] [port]
package standin.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

class BackendStandIn(
    private val dataDir: File = File(System.getProperty("backend.data", "stubs/backend")),
    port: Int = Integer.getInteger("backend.port", 8470),
) {
    data class Received(val method: String, val path: String, val headers: Map<String, String>, val body: String)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val received: MutableList<Received> = Collections.synchronizedList(mutableListOf())
    private val stored = Collections.synchronizedMap(mutableMapOf<String, String>())
    val base: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try { handle(exchange) } finally { exchange.close() }
        }
    }

    fun start(): BackendStandIn = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.bufferedReader().use { it.readText() }
        if (exchange.requestMethod != "GET") {
            received += Received(
                exchange.requestMethod, exchange.requestURI.toString(),
                exchange.requestHeaders.mapValues { it.value.joinToString(",") }.mapKeys { it.key.lowercase() },
                body,
            )
        }
        // Clips (.wav) and images (.png) go out as they are stored.
        val media = file(path)
        mediaTypes[media?.extension]?.let { type ->
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(200, media!!.length())
            media.inputStream().use { it.copyTo(exchange.responseBody) }
            return
        }
        val answer: String? = when {
            "/api/v1/favorites/" in path && exchange.requestMethod == "PUT" -> putFavorites(path, body)
            "/api/v1/favorites/" in path -> stored[path.substringAfter("/api/v1/favorites/")]
            exchange.requestMethod == "PUT" -> body.also { stored[path] = it }
            exchange.requestMethod == "GET" && stored.containsKey(path) -> stored[path]
            exchange.requestMethod == "POST" && path.endsWith("/login") -> login(body)
            exchange.requestMethod == "POST" && path == "/oauth2/v4/token" -> token(body)
            exchange.requestMethod == "POST" -> file(path)?.readText() ?: "{}"
            query.containsKey("q") -> file(path)?.let { search(it.readText(), query.getValue("q")) }
            else -> file(path)?.readText()
        }
        val bytes = (answer ?: """{"message":"Not Found"}""").replace("{{BASE}}", base).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private val mediaTypes = mapOf("wav" to "audio/wav", "png" to "image/png")

    private fun file(path: String): File? {
        val relative = path.trimStart('/')
        if (relative.split('/').any { it == ".." }) return null
        return listOf(File(dataDir, relative), File(dataDir, "$relative.json"), File(dataDir, "$relative/index.json"))
            .firstOrNull { it.isFile }
    }

    /** Keeps, in every module, the promos whose title or headline hold all the query's words. */
    private fun search(index: String, q: String): String {
        val words = q.lowercase().split(Regex("\\s+")).filter { it.isNotBlank() }
        val json = JSONObject(index)
        val modules = json.optJSONArray("modules") ?: JSONArray()
        for (i in 0 until modules.length()) {
            val module = modules.getJSONObject(i)
            val promos = module.optJSONArray("promos") ?: continue
            val kept = JSONArray()
            for (j in 0 until promos.length()) {
                val promo = promos.getJSONObject(j)
                val text = (promo.optString("title") + " " + promo.optString("headline")).lowercase()
                if (words.all { it in text }) kept.put(promo)
            }
            module.put("promos", kept)
        }
        return json.put("title", q).toString()
    }

    /** Stores the user's favorites for the channel; later GETs of /api/v1/favorites/{im}/{channel} return them. */
    private fun putFavorites(path: String, body: String): String {
        val key = path.substringAfter("/api/v1/favorites/")
        val (im, channel) = key.split('/', limit = 2)
        val items = JSONObject(body).optJSONArray("items") ?: JSONArray()
        val now = java.time.Instant.now().toString()
        val createdAt = stored[key]?.let { JSONObject(it).optString("createdAt") } ?: now
        stored[key] = JSONObject().put("id", "$im:$channel").put("im", im).put("channelId", channel)
            .put("token", "").put("items", items).put("createdAt", createdAt).put("updatedAt", now).toString()
        return JSONObject().put("im", im).put("channelId", channel).put("itemCount", items.length()).toString()
    }

    /** The access token for the form's authorization code, derived from that code. */
    private fun token(body: String): String {
        val code = parseQuery(body)["code"].orEmpty()
        return JSONObject().put("access_token", "at-${digest(code)}").put("token_type", "Bearer").toString()
    }

    /** The user is the one the body names; its im (24 characters) is derived from the provider token. */
    private fun login(body: String): String {
        val request = JSONObject(body)
        val token = request.optJSONObject("provider")?.optString("token").orEmpty()
        val dataUser = request.optJSONObject("data_user") ?: JSONObject()
        val im = digest(token)
        return JSONObject()
            .put("user", JSONObject().put("im", im).put("fullname", dataUser.optString("fullname")).put("cog_id", "cog-$im"))
            .put("token", "tk-$im")
            .toString()
    }

    /** 24 hex characters derived from [text]. */
    private fun digest(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).take(12).joinToString("") { "%02x".format(it) }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
}

fun main(args: Array<String>) {
    val server = BackendStandIn(
        dataDir = File(args.getOrNull(0) ?: System.getProperty("backend.data", "stubs/backend")),
        port = args.getOrNull(1)?.toInt() ?: Integer.getInteger("backend.port", 8470),
    ).start()
    println("Backend stand-in on ${server.base}")
}
