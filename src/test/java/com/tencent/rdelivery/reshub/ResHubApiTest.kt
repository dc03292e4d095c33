/*
 * Exercises the IResHub API against ConfigServer, which plays both the remote config service and
 * the file host. setUp starts a fresh server and hub for each test, with batch priority download
 * on. serve publishes a config for a resource id and version, and its extra block can add fields
 * such as tasks or download_order. Single calls wait through ResHubFixture.await, and batch calls
 * wait through awaitBatch, which also checks that the batch callback fires exactly once. The tests
 * cover loads, local reads, presets, config-only fetches, batch and scene loads, RDelivery
 * pass-throughs, deletes, cancelling, status and refresh listeners.
 */
package com.tencent.rdelivery.reshub

import com.sun.net.httpserver.HttpServer
import com.tencent.rdelivery.listener.AddExperienceListResultListener
import com.tencent.rdelivery.listener.FullReqResultListener
import com.tencent.rdelivery.listener.MultiKeysReqResultListener
import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.reshub.api.IBatchCallback
import com.tencent.rdelivery.reshub.api.IRemoteLoadInterceptor
import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.api.IResHub
import com.tencent.rdelivery.reshub.api.IResLoadError
import com.tencent.rdelivery.reshub.api.IResRefreshListener
import com.tencent.rdelivery.reshub.api.LocalResStatus
import com.tencent.rdelivery.reshub.api.ResHubParams
import com.tencent.rdelivery.reshub.download.DownloadingTask
import com.tencent.rdelivery.reshub.download.DownloadingTaskManager
import com.tencent.raft.standard.net.IRDownload
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ConfigServer
import yyb.ai.y1791530510651ca5d160eb9174d75.AppHarness

@RunWith(RobolectricTestRunner::class)
class ResHubApiTest {

    private lateinit var server: ConfigServer
    private lateinit var hub: IResHub

    @Before
    fun setUp() {
        server = ConfigServer.start()
        hub = ResHubFixture.initHub(APP_ID, ResHubParams("1.0", "test-device", enableBatchPriorityCallDownload = true))
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * The config comes from ResHubFixture.config for a file named "id-version.txt", and extra then
     * edits that JSON before it is stored under APP_ID. For example, serve("a", 2) serves a-2.txt
     * holding "a v2".
     */
    private fun serve(id: String, version: Long, text: String = "$id v$version", extra: JSONObject.() -> Unit = {}) {
        val config = JSONObject(ResHubFixture.config(server, "$id-$version.txt", text.toByteArray(), version)).apply(extra)
        server.putConfig(APP_ID, id, config.toString())
    }

    /**
     * The result of loading the newest version, used where a test needs the loaded res or just the
     * local copy it leaves behind.
     */
    private fun loadLatest(id: String) = ResHubFixture.await { hub.loadLatest(id, it, true) }

    @Test
    fun loadUsesTheLocalCopyLoadSpecificLoadsTheTaskAndPreloadLoadsTheLatest() {
        // Version 1 carries one task, whose file holds "old" with version 0 and task id 7.
        // loadSpecific fetches that task later.
        serve("a", 1) { put("tasks", JSONArray().put(JSONObject(ResHubFixture.config(server, "a-old.txt", "old".toByteArray(), 0, 7)))) }
        assertTrue(ResHubFixture.await { hub.load("a", it) }.success)
        serve("a", 2)
        // load is served from the valid local copy, so version 1 stays even though version 2 is
        // now on the server.
        assertEquals("load keeps the valid local copy", 1L, ResHubFixture.await { hub.load("a", it) }.res!!.version)

        val specific = ResHubFixture.await { hub.loadSpecific("a", 7, it) }
        assertEquals("old", File(specific.res!!.localPath!!).readText())
        // Loading the task does not replace the main resource, which is still version 1.
        assertEquals(1L, hub.get("a")!!.version)

        // Only after a full pull does the hub know about version 2, which preloadLatest then
        // returns.
        RecordingFullListener().also { hub.requestFullRemoteResConfig(it) }.await()
        assertEquals(2L, ResHubFixture.await { hub.preloadLatest("a", it) }.res!!.version)
    }

    @Test
    fun localReadsComeFromTheLocalStore() {
        serve("b", 4) { put("tasks", JSONArray().put(JSONObject(ResHubFixture.config(server, "b-t.txt", "t".toByteArray(), 3, 9)))) }
        assertNull(hub.get("b"))
        loadLatest("b")
        ResHubFixture.await { hub.loadSpecific("b", 9, it) }
        // Stopping the server shows that the reads below use only the local store.
        server.stop()

        assertEquals(4L, hub.get("b")!!.version)
        assertEquals(4L, hub.getLatest("b")!!.version)
        assertEquals("t", File(hub.getSpecific("b", 9)!!.localPath!!).readText())
        // Task 10 was never loaded, so the local read gives null.
        assertNull(hub.getSpecific("b", 10))
    }

    @Test
    fun aPresetInTheAssetsIsServedBeforeAnyDownload() {
        // The preset lives in the assets under res_hub/APP_ID/online/, where config.json maps the
        // id to its config and a file named after the id holds the content.
        val base = "res_hub/$APP_ID/online/"
        val content = "preset text"
        val config = JSONObject().put("version", 2).put("md5", ResHubFixture.md5(content.toByteArray()))
            .put("download_url", "https://cdn.invalid/preset.txt")
        AppHarness.overlayAsset(base + "config.json", JSONObject().put("pre", config).toString())
        AppHarness.overlayAsset(base + "pre", content)

        assertEquals(2L, hub.getPresetResConfig("pre")!!.version)
        val res = hub.get("pre")!!
        assertTrue(res.isLoadFromPresetAssets())
        assertEquals(content, File(res.localPath!!).readText())
        // The empty request log shows that the preset was served without any download from its
        // URL.
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun configOnlyCallsFetchConfigsWithoutFiles() {
        serve("c", 5)
        serve("d", 6)

        val fetched = ResHubFixture.await { hub.fetchResConfig("c", it) }
        assertTrue(fetched.success)
        assertEquals(5L, fetched.res!!.version)
        // A config-only fetch downloads nothing. There is no local path, and get stays null while
        // getFetchedResConfig has version 5.
        assertNull(fetched.res!!.localPath)
        assertEquals(5L, hub.getFetchedResConfig("c")!!.version)
        assertNull(hub.get("c"))

        val batch = awaitBatch { hub.batchFetchResConfig(setOf("c", "d", "none"), it) }
        // An unknown id does not stop the batch: found ids land in res, the missing one lands in
        // errors with code 1004, and allSuccess becomes false.
        assertFalse(batch.allSuccess)
        assertEquals(setOf("c", "d"), batch.res.keys)
        assertEquals(setOf("none"), batch.errors.keys)
        assertEquals(1004, batch.errors.getValue("none").code())
    }

    @Test
    fun batchLoadsReportEveryResultAndErrorOnceWithPriorityDownloadOn() {
        // download_order values 1 and 5 exercise the priority download turned on in setUp; only
        // the results are checked.
        serve("e", 1) { put("download_order", 1) }
        serve("f", 1) { put("download_order", 5) }

        val latest = awaitBatch { hub.batchLoadLatest(setOf("e", "f", "none"), it) }
        assertEquals(setOf("e", "f"), latest.res.keys)
        // Loading an unknown id gives code 1003, where the config-only fetch above gave 1004.
        assertEquals(1003, latest.errors.getValue("none").code())
        assertFalse(latest.allSuccess)

        assertTrue(awaitBatch { hub.batchLoad(setOf("e", "f"), it) }.allSuccess)
        assertTrue(awaitBatch { hub.batchPreloadLatest(setOf("e", "f"), it) }.allSuccess)
        // Each map value is the requested task id: e with 1 succeeds, and f with 2 ends up in
        // errors.
        val specific = awaitBatch { hub.batchLoadSpecific(mapOf("e" to 1L, "f" to 2L), it) }
        assertEquals(setOf("e"), specific.res.keys)
        assertEquals(setOf("f"), specific.errors.keys)

        // A set holding only an empty id yields an empty, fully successful result, so a blank id
        // is dropped rather than reported as an error.
        val empty = awaitBatch { hub.batchLoad(setOf(""), it) }
        assertTrue(empty.allSuccess && empty.res.isEmpty() && empty.errors.isEmpty())
    }

    @Test
    fun sceneLoadsTakeTheSceneResourceIdsFromRDelivery() {
        serve("g", 1)
        serve("h", 2)
        // The scene's resource ids are a JSON array stored in RDelivery under the key scene_42.
        server.putConfig(APP_ID, "scene_42", JSONArray().put("g").put("h").toString())

        assertEquals(setOf("g", "h"), awaitBatch { hub.batchLoadByScene(42, it) }.res.keys)
        assertEquals(setOf("g", "h"), awaitBatch { hub.batchLoadLatestByScene(42, it) }.res.keys)
        assertEquals(setOf("g", "h"), awaitBatch { hub.batchFetchResConfigByScene(42, it) }.res.keys)
        // Scene 43 has no key on the server, so the batch fails with nothing loaded.
        val unknown = awaitBatch { hub.batchLoadByScene(43, it) }
        assertFalse(unknown.allSuccess)
        assertTrue(unknown.res.isEmpty())
    }

    @Test
    fun remoteConfigCallsPassThroughToRDelivery() {
        serve("i", 1)
        val fullListener = RecordingFullListener()
        hub.setFullResConfigUpdateListener(fullListener)
        // The custom property goes out with the next pull, as the last pull body recorded by the
        // server shows.
        hub.updateCustomProperties("channel", "beta")

        val requested = RecordingFullListener()
        hub.requestFullRemoteResConfig(requested)
        requested.await()
        // Both the listener passed to the request and the standing update listener are told about
        // the same full pull.
        fullListener.await()
        assertEquals("beta", server.pulls.last().getJSONObject("customProperties").getString("channel"))
        assertEquals(1L, hub.getFetchedResConfig("i")!!.version)
        assertEquals("i", hub.getHitSubTaskTags())
        assertTrue(hub.getLastFullRequestServerTime() > 0)

        val multi = CountDownLatch(1)
        hub.requestMultiRemoteResConfig(listOf("i"), object : MultiKeysReqResultListener {
            override fun onSuccess(datas: List<RDeliveryData>) = multi.countDown()
            override fun onFail(reason: String) {}
        })
        assertTrue(multi.await(10, TimeUnit.SECONDS))
        assertTrue(hub.getLastRequestServerTime("i") > 0)

        val added = CountDownLatch(1)
        hub.addUserToExperienceList("qr", "uid", "u1", object : AddExperienceListResultListener {
            override fun onSuccess() = added.countDown()
            override fun onFail(reason: String) {}
        })
        assertTrue(added.await(10, TimeUnit.SECONDS))
        // The server records the added user as APP_ID followed by the call's three arguments in
        // order.
        assertEquals(listOf("$APP_ID/qr/uid/u1"), server.experienceUsers)
        assertNotNull(hub.getRDeliveryInstance())
    }

    @Test
    fun keyRemovedOnTheServerDropsTheLocalConfigOnlyWhenDowngradeIsAllowed() {
        // j allows asset downgrade and k does not. After both keys vanish from the server and a
        // full pull runs, only j is dropped locally.
        serve("j", 1) { put("allow_asset_downgrade", 1) }
        serve("k", 1)
        loadLatest("j")
        loadLatest("k")
        server.removeConfig(APP_ID, "j")
        server.removeConfig(APP_ID, "k")

        RecordingFullListener().also { hub.requestFullRemoteResConfig(it) }.await()

        assertNull(hub.get("j"))
        assertNotNull(hub.get("k"))
    }

    @Test
    fun deletesRemoveConfigsAndFiles() {
        listOf("l", "m", "n", "o").forEach { serve(it, 1) }
        val l = loadLatest("l").res!!
        val m = loadLatest("m").res!!
        val n = loadLatest("n").res!!
        loadLatest("o")
        ResHubFixture.await { hub.loadSpecific("o", 1, it) }

        hub.deleteRes(l)
        hub.deleteRes("m")
        // The true flag delays deleting the file: the config goes at once, but the file stays
        // until deleteAll.
        hub.deleteResWithDelayOption("n", true)
        // Deleting task 1 of o removes only that task, and o's main resource stays.
        hub.deleteSpecificTaskRes("o", 1)
        assertNull(hub.get("l"))
        assertFalse(File(l.localPath!!).exists())
        assertNull(hub.get("m"))
        assertFalse(File(m.localPath!!).exists())
        assertNull(hub.get("n"))
        assertTrue("a delayed delete keeps the file", File(n.localPath!!).exists())
        assertNull(hub.getSpecific("o", 1))
        assertNotNull(hub.get("o"))

        // deleteAll clears everything, including n's delayed file and o's fetched config.
        hub.deleteAll()
        assertNull(hub.get("o"))
        assertFalse(File(n.localPath!!).exists())
        assertNull(hub.getFetchedResConfig("o"))
    }

    @Test
    fun cancelDownloadingStopsTheDownload() {
        val release = CountDownLatch(1)
        // A loopback server on a free port declares 4 bytes, sends only 2 and then blocks, so the
        // download stays in progress until release.
        val slow = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        slow.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 4)
            exchange.responseBody.write("ab".toByteArray())
            exchange.responseBody.flush()
            release.await(10, TimeUnit.SECONDS)
            runCatching { exchange.responseBody.write("cd".toByteArray()) }
            exchange.close()
        }
        slow.start()
        try {
            val url = "http://${slow.address.hostString}:${slow.address.port}/slow.txt"
            // The md5 covers all four bytes, so the file can only be valid once the rest has been
            // sent.
            val config = JSONObject().put("download_url", url).put("md5", ResHubFixture.md5("abcd".toByteArray())).put("version", 1)
            server.putConfig(APP_ID, "p", config.toString())
            val done = CountDownLatch(1)
            var code = 0
            hub.loadLatest("p", object : com.tencent.rdelivery.reshub.api.IResCallback {
                override fun onComplete(isSuccess: Boolean, result: IRes?, error: IResLoadError) {
                    code = error.code()
                    done.countDown()
                }
            })
            var cancelled = false
            // Cancel is retried every 50 ms for up to 5 seconds, because cancelDownloading returns
            // false while there is no download of p to stop.
            for (i in 0 until 100) {
                if (hub.cancelDownloading("p")) {
                    cancelled = true
                    break
                }
                Thread.sleep(50)
            }
            // The slow server is released whatever happened, so its handler can finish.
            release.countDown()
            assertTrue(cancelled)
            assertTrue(done.await(10, TimeUnit.SECONDS))
            // A cancelled download ends the load with code 2002, and once the load is over there
            // is nothing left to cancel.
            assertEquals(2002, code)
            assertFalse(hub.cancelDownloading("p"))
        } finally {
            slow.stop(0)
        }
    }

    @Test
    fun cancellingAsksEveryTaskOfTheResourceEvenAfterAFailure() {
        val asked = CopyOnWriteArrayList<String>()
        fun task(name: String, result: Boolean) = DownloadingTask("q").apply {
            task = object : IRDownload.IRDownloadTask {
                override fun cancel(): Boolean {
                    asked.add(name)
                    return result
                }
            }
            DownloadingTaskManager.registerTask(this)
        }
        val first = task("first", false)
        val second = task("second", true)

        // The first task's false makes the overall answer false, and the second task is still
        // asked after that.
        assertFalse(DownloadingTaskManager.cancelTasks("q"))
        assertEquals(listOf("first", "second"), asked)
        // The tasks are unregistered by hand because DownloadingTaskManager is a shared object
        // outside this test instance.
        DownloadingTaskManager.unregisterTask(first)
        DownloadingTaskManager.unregisterTask(second)
    }

    @Test
    fun statusAndValidationFollowTheLocalFilesAndTheFetchedConfig() {
        serve("r", 1)
        // Status goes from NOT_EXIST to LATEST after the load, to NEED_UPDATE once a newer config
        // is pulled, and to FILE_INVALID once the file no longer matches.
        assertEquals(LocalResStatus.NOT_EXIST, hub.getStatus("r"))
        val res = loadLatest("r").res!!
        assertEquals(LocalResStatus.LATEST, hub.getStatus("r"))
        assertTrue(hub.isResFileValid(res))

        serve("r", 2)
        RecordingFullListener().also { hub.requestFullRemoteResConfig(it) }.await()
        assertEquals(LocalResStatus.NEED_UPDATE, hub.getStatus("r"))

        // Overwriting the file breaks its md5 check, and both isResFileValid and getStatus see
        // that.
        File(res.localPath!!).writeText("changed")
        assertFalse(hub.isResFileValid(res))
        assertEquals(LocalResStatus.FILE_INVALID, hub.getStatus("r"))
    }

    @Test
    fun refreshListenerTellsFirstLoadFromRefreshAndInterceptorControlsPreloads() {
        val events = CopyOnWriteArrayList<String>()
        hub.setResRefreshListener(object : IResRefreshListener {
            override fun onResFirstLoaded(resId: String, res: IRes) {
                events.add("first $resId ${res.version}")
            }

            override fun onResRefreshed(resId: String, res: IRes) {
                events.add("refresh $resId ${res.version}")
            }
        })
        serve("s", 1)
        loadLatest("s")
        serve("s", 2)
        loadLatest("s")
        // After the listener is cleared, the version 3 load is not reported, so only the first
        // load and one refresh are recorded.
        hub.clearResRefreshListener()
        serve("s", 3)
        loadLatest("s")
        assertEquals(listOf("first s 1", "refresh s 2"), events)

        hub.setRemoteLoadInterceptor(object : IRemoteLoadInterceptor {
            override fun shouldInterceptPreload(resId: String) = resId == "s"
            // Running cancelAction instead of preloadAction makes preloadLatest for s end with
            // code 12001.
            override fun onInterceptPreload(resId: String, preloadAction: Runnable, cancelAction: Runnable) = cancelAction.run()
            override fun isRemoteServerBusy() = false
        })
        assertEquals(12001, ResHubFixture.await { hub.preloadLatest("s", it) }.error.code())
        hub.clearRemoteLoadInterceptor()
        assertTrue(ResHubFixture.await { hub.preloadLatest("s", it) }.success)
    }

    private class BatchResult(val allSuccess: Boolean, val res: Map<String, IRes>, val errors: Map<String, IResLoadError>)

    /**
     * Polls every 50 ms for up to 10 seconds for the first callback. It then waits another 200 ms,
     * so a second callback would be caught before the exactly-once check.
     */
    private fun awaitBatch(start: (IBatchCallback) -> Unit): BatchResult {
        val results = CopyOnWriteArrayList<BatchResult>()
        start(object : IBatchCallback {
            override fun onComplete(isAllSuccess: Boolean, resMap: Map<String, IRes>, errorMap: Map<String, IResLoadError>) {
                results.add(BatchResult(isAllSuccess, resMap, errorMap))
            }
        })
        for (i in 0 until 200) {
            if (results.isNotEmpty()) break
            Thread.sleep(50)
        }
        Thread.sleep(200)
        assertEquals("the batch callback is called once", 1, results.size)
        return results[0]
    }

    /**
     * Counts down on success only, so a failure leaves await to time out after 10 seconds and fail
     * the test.
     */
    private class RecordingFullListener : FullReqResultListener {
        private val latch = CountDownLatch(1)
        override fun onSuccess() = latch.countDown()
        override fun onFail(reason: String) {}
        fun await() = assertTrue(latch.await(10, TimeUnit.SECONDS))
    }

    private companion object {
        const val APP_ID = "api_test_app"
    }
}
