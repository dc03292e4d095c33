// Stand-in for the RAFT standard report interface (the maker's SDK is not used); only the members this project calls.
package com.tencent.raft.standard.report

interface IRReport {
    fun report(event: BaseEvent?): Boolean
    fun reportToBeacon(appId: String?, event: BaseEvent?): Boolean
}
