/*
 * Receives APKDownloadStatusInfo updates through one callback method.
 */
package com.tencent.mobileyybad.comm.pi

interface APKDownloadListener {
	
	fun onAPKStatusUpdate(info: APKDownloadStatusInfo)
	
}
