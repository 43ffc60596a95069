/*
 * Stand-in for the operator's REST backend, which can't be had here. A small working replacement on
 * the JDK's HTTP server with Gson: it holds its data in memory, seeded from the JSON files in data/
 * beside this folder (their top-level keys joined into one object), and computes each answer from that data and from earlier calls. Tests start it in their
 * own JVM on a free port; the app reaches it through its base-URL setting (util.common.baseURL).
 * The routes of each area are in the *Routes.kt files beside this one.
 */
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

/** One request as a route sees it. */
class Call(
    val method: String,
    val path: String,
    val pathParams: Map<String, String>,
    val query: Map<String, String>,
    val form: Map<String, String>,
    val json: JsonElement?,
    val body: ByteArray,
    val headers: Map<String, String>
) {
    /** A parameter from the path, the query, the form or the top level of a JSON body. */
    fun param(name: String): String? =
        pathParams[name] ?: query[name] ?: form[name]
        ?: (json as? JsonObject)?.get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

    fun obj(): JsonObject = json as? JsonObject ?: JsonObject()
}

/** An answer with a status other than 200, or a body that isn't JSON. */
class Reply(val status: Int, val body: Any?, val contentType: String = "application/json")

class BackendServer(dataDir: File = File("stubs/server/data")) {

    val gson: Gson = GsonBuilder().serializeNulls().create()

    /** The seeded data, changed in memory by the calls. */
    val data = JsonObject().apply {
        dataDir.listFiles { f -> f.name.endsWith(".json") }!!.sorted().forEach { file ->
            JsonParser.parseString(file.readText()).asJsonObject.entrySet().forEach { add(it.key, it.value) }
        }
    }

    private class Route(val method: String, val pattern: List<String>, val handler: (Call) -> Any?)

    private val routes = ArrayList<Route>()
    private var server: HttpServer? = null

    /** The address the app is pointed at, ending in /api/. */
    lateinit var url: String
        private set

    init {
        homeRoutes()
        ticketsRoutes()
        routesRoutes()
        travellersRoutes()
        bookingRoutes()
        accountRoutes()
    }

    /** Registers a handler; path segments written {name} are parameters. */
    fun route(method: String, path: String, handler: (Call) -> Any?) {
        routes += Route(method, path.trim('/').split('/'), handler)
    }

    fun start(): BackendServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        url = "http://127.0.0.1:${http.address.port}/api/"
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            answer(exchange)
        } catch (e: Exception) {
            Reply(500, mapOf("code" to 500, "message" to (e.message ?: e.toString())))
        }
        val bytes = when (val body = reply.body) {
            is String -> body.toByteArray()
            is ByteArray -> body
            else -> gson.toJson(body).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Synchronized
    private fun answer(exchange: HttpExchange): Reply {
        val segments = exchange.requestURI.path.trim('/').split('/').let {
            if (it.firstOrNull() == "api") it.drop(1) else it
        }
        val body = exchange.requestBody.readBytes()
        val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val text = String(body)
        val json = if (contentType.contains("json") && text.isNotBlank()) JsonParser.parseString(text) else null
        val form = if (contentType.contains("form-urlencoded")) parseQuery(text) else emptyMap()
        for (route in routes) {
            if (route.method != exchange.requestMethod || route.pattern.size != segments.size) continue
            val params = HashMap<String, String>()
            val matches = route.pattern.indices.all { i ->
                val part = route.pattern[i]
                if (part.startsWith("{")) {
                    params[part.trim('{', '}')] = decode(segments[i]); true
                } else part == segments[i]
            }
            if (!matches) continue
            val headers = exchange.requestHeaders.mapValues { it.value.firstOrNull().orEmpty() }
            val call = Call(exchange.requestMethod, segments.joinToString("/"), params,
                parseQuery(exchange.requestURI.rawQuery.orEmpty()), form, json, body, headers)
            val result = route.handler(call)
            return result as? Reply ?: Reply(200, result)
        }
        return Reply(404, mapOf("code" to 404, "message" to "No such call: ${exchange.requestMethod} ${exchange.requestURI.path}"))
    }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun parseQuery(query: String): Map<String, String> =
        query.split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            if (i < 0) decode(it) to "" else decode(it.substring(0, i)) to decode(it.substring(i + 1))
        }

    // Helpers the routes share.

    fun section(name: String): JsonObject = data.getAsJsonObject(name)

    /** The customer whose token is given, or null for a guest or an unknown token. */
    fun customerByToken(token: String?): JsonObject? =
        if (token.isNullOrEmpty()) null
        else data.getAsJsonArray("customers")?.map { it.asJsonObject }
            ?.firstOrNull { it.get("authenticationToken")?.asString == token }
}
