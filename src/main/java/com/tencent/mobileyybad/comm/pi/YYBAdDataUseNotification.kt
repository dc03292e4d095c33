/*
 * An abstract receiver built with a list of int ids; onDataUsed gets an int-to-string map.
 */
package com.tencent.mobileyybad.comm.pi

abstract class YYBAdDataUseNotification(internal val idList: List<Int>) {
	
	abstract fun onDataUsed(dataSet: Map<Int, String>)
	
}
