/*
 * Requests a WXLuggage jump with app id, path and extras, and CallBack reports whether it
 * succeeded or failed.
 */
package com.tencent.mobileyybad.comm.pi

import java.util.HashMap

interface CustomWXLuggageListener {
	
	fun jumpToWXLuggage(appId: String, path: String, userName: String, extInfo: String, extraMap: HashMap<String, String>, callBack: CallBack)
	
	interface CallBack {
		
		fun onSuccess()
		
		fun onFailed()
		
	}
	
}
