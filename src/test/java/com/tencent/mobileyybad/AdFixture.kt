package com.tencent.mobileyybad

import com.tencent.mobileyybad.plugin.shiply.BuildInShiplyConfig
import com.tencent.mobileyybad.plugin.shiply.ShiplyPluginInstaller
import com.tencent.mobileyybad.tg.tangram.YYBAdManager
import com.tencent.mobileyybad.tg.tangram.YYBAdManagerListener
import com.tencent.mobileyybad.tg.tangram.YYBAdPreInitListener
import java.util.Base64
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import standin.ConfigServer
import yyb.ai.y1791530510651ca5d160eb9174d75.AppHarness

/** Shared set-up of the ad SDK tests. */
object AdFixture {

    const val APP_ID = "1234567"

    val app get() = RuntimeEnvironment.getApplication()

    /** Installs the plugin as the SDK does; returns the error, null on success. */
    fun install(): Throwable? {
        // The install callback can arrive on another thread. The reference stays null until it
        // fires, and the wait below polls for exactly that.
        val result = AtomicReference<Pair<Boolean, Throwable?>>()
        ShiplyPluginInstaller.install(app) { ok, error -> result.set(ok to error) }
        AppHarness.awaitMain("plugin install") { result.get() != null }
        // A failure reported without a throwable still returns a non-null error, so callers can
        // treat null as the only success.
        return if (result.get().first) null else (result.get().second ?: IllegalStateException("install failed"))
    }

    /** The appId config that AppIdProvider fetches: this package mapped to [APP_ID]. */
    fun serveAppId(server: ConfigServer) {
        // The config body maps the package name to the appId, for example
        // {"<packageName>":"1234567"}.
        val json = JSONObject().put(app.packageName, APP_ID).toString().toByteArray()
        server.putConfig(BuildInShiplyConfig.SHIPLY_APP_ID, BuildInShiplyConfig.APPID_CONFIG_RES_KEY,
            resConfig(server, "appid.json", json))
    }

    /** The plugin apk that ReshubShiplyService fetches (the app's stand-in apk). */
    fun servePlugin(server: ConfigServer) {
        val apk = app.assets.open("yyb_ad_plugin.apk").use { it.readBytes() }
        server.putConfig("YOUR_RESHUB_APP_ID", BuildInShiplyConfig.PLUGIN_RES_KEY, resConfig(server, "plugin.apk", apk))
    }

    /**
     * The md5 is lowercase hex with two digits per byte ("%02x" turns 0x0a into "0a"), 32
     * characters in all. Version 1 is what PluginReshubInstallTest reads back as plugin version
     * "1".
     */
    private fun resConfig(server: ConfigServer, name: String, bytes: ByteArray) = JSONObject()
        .put("download_url", server.putFile(name, bytes))
        .put("md5", java.security.MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) })
        .put("version", 1)
        .toString()

    /** An ad token as the ad server hands it out: Base64 of the token JSON. */
    fun token(server: ConfigServer, posId: String, ad: JSONObject): String {
        // ams_response is put into the token as a JSON string, not as a nested object.
        val amsResponse = JSONObject().put("data", JSONObject().put(posId, JSONObject().put("list", org.json.JSONArray().put(ad))))
        val json = JSONObject()
            .put("pos_id", posId)
            .put("ams_response", amsResponse.toString())
            .put("show_url", "${server.baseUrl}/track/show")
            .put("click_url", "${server.baseUrl}/track/click")
            .put("download_url", "${server.baseUrl}/track/download")
            .put("install_url", "${server.baseUrl}/track/install")
        return Base64.getEncoder().encodeToString(json.toString().toByteArray())
    }

    /** preInit's result: 0 on success, else the error code. */
    fun preInit(manager: YYBAdManager): Int = awaitCode("preInit") { done ->
        manager.preInit(app, object : YYBAdPreInitListener {
            override fun onSuccess() = done(0)
            override fun onError(errCode: Int) = done(errCode)
        })
    }

    /** init's result: 0 on success, else the error code. */
    fun init(manager: YYBAdManager): Int = awaitCode("init") { done ->
        manager.init(app, object : YYBAdManagerListener {
            override fun onSuccess() = done(0)
            override fun onError(errorCode: Int) = done(errorCode)
        })
    }

    /**
     * The listener may fire during start or later. The wait ends only once result is set, which is
     * why the `!!` cannot fail.
     */
    private fun awaitCode(what: String, start: ((Int) -> Unit) -> Unit): Int {
        var result: Int? = null
        start { result = it }
        AppHarness.awaitMain(what) { result != null }
        return result!!
    }
}
