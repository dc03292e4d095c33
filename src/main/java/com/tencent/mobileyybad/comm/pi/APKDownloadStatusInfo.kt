/*
 * An immutable value holding one APK download's fields, all of them defaulted. It nests the Status
 * and ErrCode integer constants, and has a toString that prints every field except extInfo's
 * contents.
 */
package com.tencent.mobileyybad.comm.pi

import org.json.JSONObject

class APKDownloadStatusInfo(
		val taskId: String = "",
		val pkgName: String = "",
		val progress: Int = 0,
		val totalSize: Long = 0,
		val status: Int = 0,
		val eCode: Int = 0,
		val eMsg: String = "",
		val iconUrl: String = "",
		val appName: String = "",
		val extInfo: JSONObject? = null) {
	
	/**
	 * Each code after STATUS_UNKNOWN is a distinct power of two, for example 4, 8, 16, so no two
	 * codes share a bit.
	 */
	object Status {
		
		const val STATUS_UNKNOWN = 0
		const val STATUS_INSTALLED = 1
		const val STATUS_DOWNLOADING = 4
		const val STATUS_DOWNLOAD_FINISHED = 8
		const val STATUS_DOWNLOAD_FAILED = 16
		const val STATUS_DOWNLOAD_PAUSED = 32
		const val STATUS_DOWNLOAD_DELETE = 64
		const val STATUS_DOWNLOAD_RESUME = 128
		
	}
	
	/**
	 * These are also distinct powers of two; eCode defaults to 0, which matches none of them.
	 */
	object ErrCode {
		
		const val ERR_UNKNOWN_EXCEPTION = 1 // 未知
		const val ERR_UNKNOWN_IOEXCEPTION = 2
		const val ERR_DBEXCPTION = 4 // 存储异常
		
	}
	
	override fun toString(): String {
		return buildString {
			append("APKDownloadStatusInfo(")
			append("taskId='$taskId'")
			append(", pkgName='$pkgName'")
			append(", progress=$progress")
			append(", totalSize=$totalSize")
			append(", status=$status")
			append(", eCode=$eCode")
			append(", eMsg='$eMsg'")
			append(", iconUrl='$iconUrl'")
			append(", appName='$appName'")
			// Only whether extInfo is null is printed, never its JSON contents.
			append(", extInfoNull=${extInfo == null}")
			append(")")
		}
	}
	
}
