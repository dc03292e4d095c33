// Stand-in for the RAFT measure component config (the maker's SDK is not used).
package com.tencent.raft.measure.config

data class RAFTComConfig(val sdkName: String, val sdkVersion: String)
