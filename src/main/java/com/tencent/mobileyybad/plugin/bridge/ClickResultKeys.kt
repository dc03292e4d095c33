/*
 * String keys for a click result: code, message and finish action node value.
 */
package com.tencent.mobileyybad.plugin.bridge

object ClickResultKeys {
    const val FINISH_ACTION_NODE_VALUE = "finishActionNodeValue"
    const val CODE = "code"
    const val MESSAGE = "message"
}
