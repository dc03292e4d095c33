// Stand-in for the RDelivery remote-config client's dependencies (the maker's SDK is not used).
package com.tencent.rdelivery

import com.tencent.raft.standard.log.IRLog
import com.tencent.raft.standard.net.IRNetwork
import com.tencent.rdelivery.dependencyimpl.HandlerTask
import com.tencent.rdelivery.dependencyimpl.MmkvStorage

class DependencyInjector(
    val network: IRNetwork,
    val storageFactory: MmkvStorage.MmkvStorageFactory,
    val task: HandlerTask,
    val log: IRLog,
)
