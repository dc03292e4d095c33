package com.tencent.mobileyybad.comm.pi

interface YYBAdLoggerV2 {
    
    /**
     * Host-supplied logger; error logging may come without a Throwable.
     */
    fun logD(tag: String, msg: String)
    
    fun logI(tag: String, msg: String)
    
    fun logE(tag: String, msg: String, e: Throwable?)
    
}
