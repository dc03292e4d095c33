/*
 * Satisfies IRReport without sending anything: both methods ignore their arguments, including
 * null, and return true.
 */
package com.tencent.mobileyybad.plugin.shiply

import com.tencent.raft.standard.report.BaseEvent
import com.tencent.raft.standard.report.IRReport

/**
 * Reshub 上报的空实现：不做任何上报，所有调用均返回 true。
 */
class NoOpReshubReport : IRReport {
    override fun report(event: BaseEvent?): Boolean = true

    override fun reportToBeacon(appId: String?, event: BaseEvent?): Boolean = true
}
