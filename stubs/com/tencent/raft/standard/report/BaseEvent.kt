// Stand-in for the RAFT report event (the maker's SDK is not used): a named event with its parameters.
package com.tencent.raft.standard.report

open class BaseEvent(val eventName: String, val params: Map<String, String>)
