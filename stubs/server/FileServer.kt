// Stand-in for the remote appdata server the downloads reach, which cannot be had here: a small
// HTTP file server on 127.0.0.1 that answers GET with the files of a folder (the query is ignored).
// Runs and tests start it and point AppdataServer.rootUrl at its url.
package server

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class FileServer(private val root: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The paths asked for, with their queries, in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                requests.add(it.requestURI.toString())
                val file = File(root, it.requestURI.path.trimStart('/')).canonicalFile
                val inRoot = file.path.startsWith(root.canonicalPath + File.separator)
                if (it.requestMethod != "GET" || !inRoot || !file.isFile) {
                    it.sendResponseHeaders(404, -1)
                } else {
                    it.sendResponseHeaders(200, file.length())
                    file.inputStream().use { input -> input.copyTo(it.responseBody) }
                }
            }
        }
    }

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    fun start() = server.start()

    fun stop() = server.stop(0)
}
