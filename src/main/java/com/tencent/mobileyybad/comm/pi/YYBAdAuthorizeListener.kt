/*
 * Starts authorization; AuthCallBack gets a login JSONObject on success, or onFailed.
 */
package com.tencent.mobileyybad.comm.pi

import org.json.JSONObject

interface YYBAdAuthorizeListener {
	
	fun authorize(authCallback: AuthCallBack)
	
	interface AuthCallBack {
		
		fun onSuccess(loginInfo: JSONObject)
		
		fun onFailed()
		
	}
	
}
