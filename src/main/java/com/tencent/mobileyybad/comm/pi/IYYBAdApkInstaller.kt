/*
 * Installs the APK at a file path and returns a Boolean result.
 */
package com.tencent.mobileyybad.comm.pi

interface IYYBAdApkInstaller {
	
	fun installApk(apkPath: String): Boolean
	
}
