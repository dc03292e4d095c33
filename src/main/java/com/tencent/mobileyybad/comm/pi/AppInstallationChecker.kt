/*
 * Reports whether an app with the given package name is installed.
 */
package com.tencent.mobileyybad.comm.pi

interface AppInstallationChecker {
    
    fun isAppInstalled(packageName: String): Boolean
    
}
