/*
 * Supplies the WX open SDK version as an Int and a nullable QQ app version.
 */
package com.tencent.mobileyybad.comm.pi

interface ThirdPartySDKVersionProvider {
    
    fun getWXOpenSDKVersion(): Int
    
    fun getQQAppVersion(): String?
    
}
