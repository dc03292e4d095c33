/*
 * Starts a download of url with its user agent, MIME type and length, and returns a Boolean;
 * Callback has only onSuccess.
 */
package com.tencent.mobileyybad.comm.pi

interface TgWebDownloader {

    fun doDownload(
        url: String,
        userAgent: String,
        contentDisposition: String?,
        mimeType: String,
        contentLength: Long,
        callback: Callback
    ): Boolean

    interface Callback {
        fun onSuccess()
    }

}
