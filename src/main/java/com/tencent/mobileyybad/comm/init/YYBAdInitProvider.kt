/*
 * Runs SDK setup at process start from a ContentProvider's onCreate, which Android invokes before
 * the host Application.onCreate. onCreate chains three independent steps, each wrapped in its own
 * runCatching. The first records the default FileProvider class name in GlobalSetting. The second
 * checks through PackageManager that a provider with authority packageName plus the suffix is
 * declared. The third injects the APK with HostClassLoaderInjector when LocalPluginResolver finds
 * one. Every outcome goes only to YYBAdLog, and the CRUD overrides are inert, so nothing can be
 * read or written through this provider.
 */
package com.tencent.mobileyybad.comm.init

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.tencent.mobileyybad.comm.log.YYBAdLog
import com.tencent.mobileyybad.comm.managers.setting.GlobalSetting
import com.tencent.mobileyybad.plugin.HostClassLoaderInjector
import com.tencent.mobileyybad.plugin.LocalPluginResolver
import java.io.File

/**
 * YYBAd 初始化 ContentProvider，在 [onCreate] 中依次完成：
 *
 * 1. 注册 SDK 默认 FileProvider。
 * 2. 校验 host manifest 中是否已 merge 进对应 authority 的 FileProvider（仅打日志）。
 * 3. 若本地已有插件 APK，同步把最新的一份注入宿主 ClassLoader。
 *
 * 三步各自独立捕获异常，失败只写日志，不影响宿主启动。
 *
 * 本地没有插件 apk 时，[LocalPluginResolver.resolveLatest] 返回 null，跳过注入。
 */
class YYBAdInitProvider : ContentProvider() {

    companion object {
        private const val TAG = "YYBAd-InitProvider"
        /**
         * Must match the fully-qualified name of YYBAdFileProvider, because it is both handed to
         * GlobalSetting and compared with the name PackageManager reports; moving or renaming that
         * class without updating this string makes the merge check warn.
         */
        private const val DEFAULT_FILE_PROVIDER =
            "com.tencent.mobileyybad.comm.fileprovider.YYBAdFileProvider"

        /**
         * 默认 FileProvider authority 后缀。
         *
         * 期望的 authority = 宿主包名 + 这个后缀。
         */
        private const val FILE_PROVIDER_AUTHORITY_SUFFIX = ".yybad.fileprovider"
    }

    override fun onCreate(): Boolean {
        runCatching {
            GlobalSetting.setCustomFileProviderClassName(DEFAULT_FILE_PROVIDER)
            YYBAdLog.i(
                TAG,
                "onCreate: default FileProvider registered ($DEFAULT_FILE_PROVIDER)"
            )
        }.onFailure {
            YYBAdLog.e(TAG, "onCreate: register default FileProvider failed", it)
        }

        // 核对 host manifest 里是否被正确 merge 进真实 FileProvider。
        // 独立 try 包裹：任何异常都不影响上一段的默认 FileProvider 注册与下面的插件注入。
        runCatching {
            verifyFileProviderMerged(context)
        }.onFailure {
            YYBAdLog.e(TAG, "verifyFileProviderMerged threw", it)
        }

        // 插件预注入独立 try 包裹：异常不影响上两段
        runCatching {
            preInjectLocalPluginIfAny(context)
        }.onFailure {
            YYBAdLog.e(TAG, "preInjectLocalPluginIfAny threw", it)
        }

        // Returns true even when every step failed, so Android treats the provider as loaded and
        // host startup continues.
        return true
    }

    /**
     * 若本地存在已下载的插件 apk，立刻同步注入到宿主 ClassLoader。
     *
     * 失败不传播：注入失败只写日志。
     */
    private fun preInjectLocalPluginIfAny(ctx: Context?) {
        if (ctx == null) {
            YYBAdLog.w(TAG, "preInjectLocalPluginIfAny: context is null, skip")
            return
        }
        // Falls back to the provider's own context when applicationContext is null; the chosen
        // context is used for both resolving and injecting.
        val appCtx = ctx.applicationContext ?: ctx
        // Timing starts before resolution, so costMs covers both the APK lookup and the injection.
        val startMs = System.currentTimeMillis()
        val apk: File? = LocalPluginResolver.resolveLatest(appCtx)
        if (apk == null) {
            YYBAdLog.i(
                TAG,
                "preInjectLocalPluginIfAny: SKIP - no local plugin apk yet " +
                    "(first-install cold start; will fall back to async " +
                    "ShiplyPluginInstaller.install)"
            )
            return
        }

        // Runs synchronously on the thread calling onCreate, normally the main thread, so
        // injection time adds directly to cold-start time.
        val ok = HostClassLoaderInjector.inject(appCtx, apk)
        val costMs = System.currentTimeMillis() - startMs
        if (ok) {
            YYBAdLog.i(
                TAG,
                "preInjectLocalPluginIfAny: OK in ${costMs}ms " +
                    "[apk=${apk.absolutePath}, size=${apk.length()}B]"
            )
        } else {
            YYBAdLog.w(
                TAG,
                "preInjectLocalPluginIfAny: inject FAILED in ${costMs}ms " +
                    "[apk=${apk.absolutePath}]; restore-task crash may still happen " +
                    "this cold start."
            )
        }
    }

    /**
     * 核对 host 的 AndroidManifest 是否正确 merge 进了真实 FileProvider。
     *
     * 通过 packageManager 查询期望的 authority，把结果打到 log。
     * 仅诊断，不改 authority、不注册 provider。
     */
    private fun verifyFileProviderMerged(ctx: Context?) {
        if (ctx == null) {
            YYBAdLog.w(TAG, "verifyFileProviderMerged: context is null, skip check")
            return
        }
        // For example, package com.example.app yields the authority
        // com.example.app.yybad.fileprovider.
        val expectedAuthority = ctx.packageName + FILE_PROVIDER_AUTHORITY_SUFFIX
        // Flags 0 requests no extra metadata; a null result means no provider is declared under
        // that authority.
        val providerInfo = ctx.packageManager.resolveContentProvider(expectedAuthority, 0)
        if (providerInfo == null) {
            YYBAdLog.e(
                TAG,
                "❌ [FileProvider merge check FAILED] expected authority '$expectedAuthority' " +
                    "NOT found in host manifest. APK download & install may fail. " +
                    "Please check Manifest Merger conflicts in host app."
            )
            return
        }
        // A null name becomes "unknown", which never equals DEFAULT_FILE_PROVIDER and so lands in
        // the warning branch.
        val name = providerInfo.name ?: "unknown"
        if (name == DEFAULT_FILE_PROVIDER) {
            YYBAdLog.i(
                TAG,
                "✅ [FileProvider merge check OK] authority='$expectedAuthority', name='$name'"
            )
        } else {
            // authority 存在但 name 不是 SDK 默认的：只告警，不视为错误。
            YYBAdLog.w(
                TAG,
                "⚠️ [FileProvider merge check] authority='$expectedAuthority' found, but " +
                    "name='$name' (expected '$DEFAULT_FILE_PROVIDER'). " +
                    "SDK will still work if the host-defined provider covers required paths."
            )
        }
    }

    /**
     * All data operations are stubs: inserts return no URI, queries no cursor, update and delete
     * report zero rows, and getType gives no MIME type.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun getType(uri: Uri): String? = null
}
