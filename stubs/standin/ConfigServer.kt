// Stand-in for the remote services that the app talks to (the maker's config service and file host, and
// the app-generator's ad-enable service): a small HTTP server on loopback, on a free port, serving the
// configs, files and ad-enable answers that a test or the start puts into it. start() points RDelivery
// (system property RDelivery.SERVER_PROPERTY) and YybAdEnableStatusChecker (its BASE_URL_PROPERTY) at it.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.tencent.rdelivery.RDelivery
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import yyb.ai.y1791530510651ca5d160eb9174d75.YybAdEnableStatusChecker

class ConfigServer private constructor(private val http: HttpServer) {

    val baseUrl: String = "http://${http.address.hostString}:${http.address.port}"

    /** appId -> key -> {"value": ..., "switch": ...} */
    private val configs = ConcurrentHashMap<String, ConcurrentHashMap<String, JSONObject>>()
    private val files = ConcurrentHashMap<String, ByteArray>()

    /** Every request as "METHOD path", in arrival order. */
    val requests = CopyOnWriteArrayList<String>()

    /** Bodies of the config pulls, in arrival order. */
    val pulls = CopyOnWriteArrayList<JSONObject>()

    /** app-generator app id -> whether ads are enabled; an app id missing here gets a 404. */
    val adEnabledApps = ConcurrentHashMap<String, Boolean>()

    /** "appId/qrCode/idType/idValue" of each user added to an experience list. */
    val experienceUsers = CopyOnWriteArrayList<String>()

    fun putConfig(appId: String, key: String, value: String?, switch: Boolean? = null) {
        configs.getOrPut(appId) { ConcurrentHashMap() }[key] = JSONObject().put("value", value).put("switch", switch)
    }

    fun removeConfig(appId: String, key: String) {
        configs[appId]?.remove(key)
    }

    /** Serves [bytes] under /files/[name]; returns its URL. */
    fun putFile(name: String, bytes: ByteArray): String {
        files[name] = bytes
        return "$baseUrl/files/$name"
    }

    fun stop() {
        http.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests.add("${exchange.requestMethod} $path")
        val body = exchange.requestBody.use { String(it.readBytes()) }
        when {
            path == "/rdelivery/pull" -> reply(exchange, 200, pull(JSONObject(body)).toString().toByteArray())
            path == "/rdelivery/experience" -> {
                val request = JSONObject(body)
                experienceUsers.add(listOf("appId", "qrCode", "idType", "idValue").joinToString("/") { request.optString(it) })
                reply(exchange, 200, JSONObject().put("code", 0).toString().toByteArray())
            }
            path == "/ad/enable-status" -> {
                val appId = exchange.requestURI.query.orEmpty().split("&")
                    .firstOrNull { it.startsWith("app_id=") }?.substringAfter("=")
                val enabled = adEnabledApps[appId]
                if (enabled == null) reply(exchange, 404, ByteArray(0))
                else reply(exchange, 200, JSONObject().put("enable_ad", enabled).put("reason", "app $appId").toString().toByteArray())
            }
            path.startsWith("/files/") -> {
                val bytes = files[path.removePrefix("/files/")]
                if (bytes == null) reply(exchange, 404, ByteArray(0)) else reply(exchange, 200, bytes)
            }
            else -> reply(exchange, 200, ByteArray(0))
        }
    }

    private fun pull(request: JSONObject): JSONObject {
        pulls.add(request)
        val appConfigs = configs[request.optString("appId")] ?: emptyMap<String, JSONObject>()
        val keys = request.optJSONArray("keys")?.let { array -> List(array.length()) { array.getString(it) } }
        val answer = JSONObject()
        appConfigs.filterKeys { keys == null || it in keys }.forEach { (key, value) -> answer.put(key, value) }
        return JSONObject()
            .put("serverTime", System.currentTimeMillis())
            .put("hitSubTaskTags", appConfigs.keys.sorted().joinToString(","))
            .put("configs", answer)
    }

    private fun reply(exchange: HttpExchange, code: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    companion object {
        @JvmStatic
        fun start(): ConfigServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val server = ConfigServer(http)
            http.createContext("/") { server.handle(it) }
            http.start()
            System.setProperty(RDelivery.SERVER_PROPERTY, server.baseUrl)
            System.setProperty(YybAdEnableStatusChecker.BASE_URL_PROPERTY, server.baseUrl)
            return server
        }
    }
}
