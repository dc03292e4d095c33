/*
 * Jumps to a custom landing page given its URL and report URL.
 */
package com.tencent.mobileyybad.comm.pi

import android.content.Context

interface CustomLandingPageListener {
	
	fun jumpToCustomLandingPage(context: Context, landingPageUrl: String, webReportUrl: String): Boolean
	
}
