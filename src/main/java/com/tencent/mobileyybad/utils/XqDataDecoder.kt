package com.tencent.mobileyybad.utils

import android.util.Base64
import com.tencent.mobileyybad.comm.log.YYBAdLog
import org.json.JSONObject

/**
 * 广告 token（xq_data）：UTF-8 JSON 对象的 Base64 编码，含 pos_id、ams_response 以及
 * show_url / click_url / download_url / install_url 等监测地址。
 */
object XqDataDecoder {
    private const val TAG = "YYBAd-XqDataDecoder"

    /** 解码失败（不是 Base64，或内容不是 JSON 对象）时返回 null */
    @JvmStatic
    fun decodeToJsonSafely(token: String): JSONObject? = try {
        // Invalid Base64 throws IllegalArgumentException, and a JSON array or plain text throws
        // JSONException; both give null.
        JSONObject(String(Base64.decode(token, Base64.DEFAULT), Charsets.UTF_8))
    } catch (e: Exception) {
        // Only the token length is logged, never its contents.
        YYBAdLog.w(TAG, "decodeToJsonSafely: bad token (len=${token.length}) -> ${e.message}")
        null
    }
}
