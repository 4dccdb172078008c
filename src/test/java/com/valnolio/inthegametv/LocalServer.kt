/*
 * Serves fixed replies to tests over a real loopback socket. Construction binds a free port and
 * starts serving, url reads that port back, and close stops the server with no delay. Routes match
 * on the exact request path, and any other path gets a 404 with no body.
 */
package com.valnolio.inthegametv

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/** A tiny HTTP server on 127.0.0.1 for tests: each path answers with a fixed reply. */
class LocalServer(routes: Map<String, Reply>) : AutoCloseable {

    data class Reply(val code: Int, val body: String? = null, val headers: Map<String, String> = emptyMap())

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val reply = routes[exchange.requestURI.path] ?: Reply(404)
            exchange.responseHeaders.add("Content-Type", "application/json")
            reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            val bytes = reply.body?.toByteArray()
            // A length of -1 means no body is sent, both for HEAD and for a null body. An empty
            // string body still goes out, with length 0.
            if (bytes == null || exchange.requestMethod == "HEAD") {
                exchange.sendResponseHeaders(reply.code, -1)
            } else {
                exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
