package com.tencent.mobileyybad.plugin.shiply

import android.content.Context
import com.tencent.mobileyybad.comm.log.YYBAdLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Built-in asset plugin Shiply service.
 *
 * Copies the bundled plugin APK from `assets/` to a stable location where it can be loaded:
 *
 *   - The target file is `<filesDir>/yyb_ad_plugin/yyb_ad_plugin.apk`
 *   - Write permission is removed from the file via `setWritable(false, false)`
 *     to block accidental tampering.
 *   - A `.tmp` staging file is written first, then renamed so the final file is
 *     never left half-written even if the process dies mid-copy.
 *
 * ## Contract
 *
 * - This class assumes the asset exists; any copy failure is reported through the
 *   callback's onFailure.
 * - Callback always runs on the internal single-threaded executor (NOT main thread).
 */
class AssetsShiplyService @JvmOverloads constructor(
    context: Context,
    private val assetName: String = ASSET_PLUGIN_NAME,
    private val version: String = "asset-builtin"
) : ShiplyPluginService {

    private val appContext: Context = context.applicationContext

    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "yyb-ad-asset-plugin").apply { isDaemon = true }
    }
    private val running = AtomicBoolean(false)

    override fun fetchLatestPlugin(callback: ShiplyPluginService.Callback) {
        // Overlapping calls are refused rather than queued, because two copies would write the
        // same .tmp file at once.
        if (!running.compareAndSet(false, true)) {
            YYBAdLog.w(TAG, "$ASSETS_LOG_PREFIX fetchLatestPlugin: SKIP (another asset-copy in progress)")
            callback.onFailure(ERR_BUSY, "another asset-copy in progress")
            return
        }
        YYBAdLog.i(TAG, "$ASSETS_LOG_PREFIX fetchLatestPlugin: BEGIN copy assets/$assetName -> filesDir/$PLUGIN_DIR_NAME")
        executor.execute {
            val t0 = System.currentTimeMillis()
            try {
                val target = copyAssetToFiles()
                YYBAdLog.i(
                    TAG,
                    "$ASSETS_LOG_PREFIX fetchLatestPlugin: OK in ${System.currentTimeMillis() - t0}ms " +
                        "[path=${target.absolutePath}, size=${target.length()}B, " +
                        "writable=${target.canWrite()}, version=$version]"
                )
                callback.onSuccess(target, version)
            } catch (e: Throwable) {
                val took = System.currentTimeMillis() - t0
                YYBAdLog.e(TAG, "$ASSETS_LOG_PREFIX fetchLatestPlugin: FAIL in ${took}ms " +
                    "[asset=$assetName, msg=${e.message}]", e)
                callback.onFailure(ERR_COPY, e.message)
            } finally {
                // Cleared in finally so a failed copy does not block every later fetch.
                running.set(false)
            }
        }
    }

    /**
     * Copy `assets/<assetName>` to `<filesDir>/yyb_ad_plugin/yyb_ad_plugin.apk`.
     *
     * Returns the final read-only file. Overwrites the target on every call.
     *
     * ## Thread Safety
     *
     * Must be called from [executor], never from main thread.
     *
     * @throws IOException if reading the asset or writing the file fails.
     * @throws RuntimeException if the staged file cannot be renamed.
     */
    @Throws(IOException::class)
    private fun copyAssetToFiles(): File {
        val pluginDir = File(appContext.filesDir, PLUGIN_DIR_NAME)
        pluginDir.mkdirs()
        // The final file name is always ASSET_PLUGIN_NAME even when a different assetName is
        // passed, so all assets land on the same path.
        val finalFile = File(pluginDir, ASSET_PLUGIN_NAME)
        val tmpFile = File(pluginDir, "$ASSET_PLUGIN_NAME.tmp")

        // Stage into .tmp, then rename. If renameTo fails we never continue
        // with a half-written target.
        appContext.assets.open(assetName).use { input ->
            FileOutputStream(tmpFile).use { output ->
                val buf = ByteArray(64 * 1024)
                while (true) {
                    val read = input.read(buf)
                    // InputStream.read returns -1 at end of stream; stopping on 0 too is fine here
                    // because a non-empty buffer never gets 0 from a blocking read.
                    if (read <= 0) break
                    output.write(buf, 0, read)
                }
                output.flush()
            }
        }
        // renameTo may fail when the target exists on some file systems, so the old file is
        // removed first; between delete and rename no final file exists.
        if (finalFile.exists()) {
            finalFile.delete()
        }
        // On failure the .tmp file is left in place and is overwritten by the next copy.
        if (!tmpFile.renameTo(finalFile)) {
            throw RuntimeException("rename $tmpFile -> $finalFile failed")
        }
        return makeReadOnly(finalFile)
    }

    /**
     * Removes write permission so the asset-copy file cannot be mutated.
     *
     * Only best-effort: failures are logged and ignored.
     */
    private fun makeReadOnly(file: File): File {
        try {
            // A file left read-only by an earlier run is deleted and replaced above, which works
            // because deleting depends on the directory's permissions, not the file's.
            file.setWritable(false, false)
            file.setReadable(true, true)   // readable to owner
        } catch (e: Throwable) {
            // Not fatal — the copy itself succeeded. Log and move on.
            YYBAdLog.w(TAG, "makeReadOnly failed for $file", e)
        }
        return file
    }

    companion object {
        private const val TAG = "YYBAd-AssetsShiply"
        /** Log prefix for all assets-copy operations. */
        private const val ASSETS_LOG_PREFIX = "Shiply/Assets"

        /** Default asset name; keep in sync with the bundled APK. */
        const val ASSET_PLUGIN_NAME = "yyb_ad_plugin.apk"

        /** Directory name under filesDir where the plugin lives. */
        private const val PLUGIN_DIR_NAME = "yyb_ad_plugin"

        /**
         * Negative codes distinguish this service's own failures: -20 for a busy copy, -21 for a
         * failed copy.
         */
        private const val ERR_BUSY = -20
        private const val ERR_COPY = -21

        /**
         * Utility: detect whether the given APK exists in the host's assets.
         *
         * Returns false when the asset is missing or cannot be opened.
         */
        @JvmStatic
        fun hasBuiltinAsset(context: Context, assetName: String = ASSET_PLUGIN_NAME): Boolean {
            return try {
                // Opening and closing the stream at once is enough to prove the asset exists; any
                // exception means it does not.
                context.applicationContext.assets.open(assetName).use { true }
            } catch (e: Throwable) {
                false
            }
        }
    }
}
