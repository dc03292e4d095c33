package com.tencent.mobileyybad.comm.pi

/**
 * Immutable record describing one landing page event.
 */
data class LandingPageReportModel(
		val url: String, // 落地页链接
		val eventId: Int,
		val adId: String, // 当前广告ID
		val traceId: String, // trace_id
		val destType: Int, // 跳转类型
		val timeStamp: Long // 当前时间戳
	)
