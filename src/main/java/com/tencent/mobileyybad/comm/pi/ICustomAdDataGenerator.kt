/*
 * Loads ad data for posId, and LoadADCallback receives either the data String or an int error
 * code.
 */
package com.tencent.mobileyybad.comm.pi

interface ICustomAdDataGenerator {
	
	fun loadAD(posId: String, params: Map<String, String>, callback: LoadADCallback): Boolean
	
	interface LoadADCallback {
		
		fun onADLoadSucc(adData: String)
		
		fun onADLoadErr(errorCode: Int)
		
	}
	
}
