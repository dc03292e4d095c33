// Stand-in for the RDelivery remote-config client's network (the maker's SDK is not used): a blocking
// HttpURLConnection request on the caller's thread.
package com.tencent.rdelivery.dependencyimpl

import android.app.Application
import com.tencent.raft.standard.net.IRNetwork
import java.net.HttpURLConnection
import java.net.URL

class HttpsURLConnectionNetwork(application: Application) : IRNetwork {

    override fun requestWithMethod(
        method: String,
        url: String,
        body: String?,
        callback: IRNetwork.INetworkResult
    ) {
        val info = IRNetwork.ResultInfo()
        val response = try {
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = method
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    conn.outputStream.use { it.write(body.toByteArray()) }
                }
                val code = conn.responseCode
                if (code !in 200..299) {
                    info.errorType = IRNetwork.ResultInfo.ErrorType.HTTP_ERROR
                    info.errorCode = code
                    info.errorMessage = "HTTP $code"
                    null
                } else {
                    conn.inputStream.use { String(it.readBytes()) }
                }
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            info.errorType = IRNetwork.ResultInfo.ErrorType.OTHER_ERROR
            info.errorMessage = "${e.javaClass.simpleName}: ${e.message}"
            null
        }
        if (response != null) callback.onSuccess(response) else callback.onFail(info)
    }

    private companion object {
        const val TIMEOUT_MS = 15_000
    }
}
