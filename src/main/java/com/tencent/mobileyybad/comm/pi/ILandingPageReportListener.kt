/*
 * Receives landing page report data as a LandingPageReportModel.
 */
package com.tencent.mobileyybad.comm.pi

interface ILandingPageReportListener {
	
	fun onReport(model: LandingPageReportModel)
	
}
