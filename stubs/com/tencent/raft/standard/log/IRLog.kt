// Stand-in for the RAFT standard log interface (the maker's SDK is not used); only the members this project calls.
package com.tencent.raft.standard.log

interface IRLog {
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun w(tag: String, msg: String)
    fun e(tag: String, msg: String, t: Throwable?)
}
