/*
 * Carries the outcome of one ad click to a ClickCallback.
 */
package com.tencent.mobileyybad.tg.tangram.action

class YYBAdClickResult internal constructor(val code: Int, val finishActionNodeValue: Int, val message: String) {

    companion object {
        const val CODE_SUCCESS = 1
        const val CODE_FAIL = 2
    }

    /**
     * The output leaves out finishActionNodeValue.
     */
    override fun toString(): String {
        return "YYBAdClickResult(code=$code, message=$message)"
    }
}
