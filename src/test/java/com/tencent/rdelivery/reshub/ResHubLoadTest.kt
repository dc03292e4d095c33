package com.tencent.rdelivery.reshub

import com.tencent.mobileyybad.plugin.shiply.HttpUrlConnectionDownload
import com.tencent.mobileyybad.plugin.shiply.NoOpReshubReport
import com.tencent.rdelivery.dependencyimpl.HttpsURLConnectionNetwork
import com.tencent.rdelivery.reshub.api.ENV_ONLINE
import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.api.IResCallback
import com.tencent.rdelivery.reshub.api.IResHub
import com.tencent.rdelivery.reshub.api.IResLoadError
import com.tencent.rdelivery.reshub.api.ResHubParams
import com.tencent.rdelivery.reshub.api.TargetType
import com.tencent.rdelivery.reshub.core.ResHubCenter
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ConfigServer

/**
 * Each test gets a fresh config server and a hub for APP_ID.
 */
@RunWith(RobolectricTestRunner::class)
class ResHubLoadTest {

    private lateinit var server: ConfigServer
    private lateinit var hub: IResHub

    @Before
    fun setUp() {
        server = ConfigServer.start()
        hub = ResHubFixture.initHub(APP_ID)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun loadLatestDownloadsChecksUnzipsAndKeepsTheResource() {
        val zip = ResHubFixture.zipOf("hello.txt" to "hello")
        server.putConfig(APP_ID, "res_zip", ResHubFixture.config(server, "res_zip.zip", zip, version = 3))

        val result = ResHubFixture.await { hub.loadLatest("res_zip", it) }

        assertTrue(result.error.message(), result.success)
        assertEquals(3L, result.res!!.version)
        assertEquals("hello", File(result.res!!.localPath, "hello.txt").readText())
        // The server is stopped before get(), so the values that follow can only come from the
        // copy kept on disk.
        server.stop()
        val local = hub.get("res_zip")
        assertEquals(result.res!!.localPath, local!!.localPath)
        assertEquals(3L, local.version)
    }

    @Test
    fun fileWhoseMd5DoesNotMatchIsReportedAndNotKept() {
        val config = JSONObject(ResHubFixture.config(server, "bad.json", "{}".toByteArray(), version = 1))
            .put("md5", "00000000000000000000000000000000")
        server.putConfig(APP_ID, "res_bad", config.toString())

        val result = ResHubFixture.await { hub.loadLatest("res_bad", it) }

        assertFalse(result.success)
        assertEquals(2006, result.error.code())
        assertNull(result.res)
        // After the failed check, get() finds no copy of the resource.
        assertNull(hub.get("res_bad", false))
    }

    @Test
    fun resourceTheServerDoesNotKnowFails() {
        // No config is put for this name, so the server does not know it.
        val result = ResHubFixture.await { hub.loadLatest("res_unknown", it) }

        assertFalse(result.success)
        assertEquals(1003, result.error.code())
        assertNull(result.res)
    }

    private companion object {
        const val APP_ID = "load_test_app"
    }
}

/** Shared set-up of the ResHub tests: ResHubCenter as ReshubShiplyService initialises it. */
object ResHubFixture {

    /**
     * Holds the three arguments of IResCallback.onComplete as one value.
     */
    class Result(val success: Boolean, val res: IRes?, val error: IResLoadError)

    fun initHub(appId: String, params: ResHubParams = ResHubParams("1.0", "test-device")): IResHub {
        val app = RuntimeEnvironment.getApplication()
        ResHubCenter.init(app, params, HttpUrlConnectionDownload(), HttpsURLConnectionNetwork(app), NoOpReshubReport())
        return ResHubCenter.getResHub(appId, "key", TargetType.AndroidApp, ENV_ONLINE)
    }

    fun await(start: (IResCallback) -> Unit): Result {
        val latch = CountDownLatch(1)
        var result: Result? = null
        start(object : IResCallback {
            override fun onComplete(isSuccess: Boolean, res: IRes?, error: IResLoadError) {
                result = Result(isSuccess, res, error)
                latch.countDown()
            }
        })
        // countDown() runs after result is set, so a true return here means result is filled. A
        // false return fails the test after 20 s instead of hanging.
        assertTrue("no result in time", latch.await(20, TimeUnit.SECONDS))
        return result!!
    }

    /** A resource config as the config server serves it, with [bytes] served under [fileName]. */
    fun config(server: ConfigServer, fileName: String, bytes: ByteArray, version: Long, taskId: Long = version): String =
        JSONObject()
            .put("download_url", server.putFile(fileName, bytes))
            .put("md5", md5(bytes))
            .put("size", bytes.size)
            .put("version", version)
            .put("task_id", taskId)
            .toString()

    /**
     * Gives lowercase hex with two digits per byte, 32 characters in all; byte 0x0a becomes "0a".
     */
    fun md5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    fun zipOf(vararg entries: Pair<String, String>): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            entries.forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
        // Read only after use {} has closed the ZipOutputStream, which writes the central
        // directory. Bytes read earlier would be an incomplete zip.
        return out.toByteArray()
    }
}
