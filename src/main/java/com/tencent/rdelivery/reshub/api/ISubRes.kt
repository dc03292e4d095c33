/*
 * One named file inside an IRes, returned by getSubRes.
 */
package com.tencent.rdelivery.reshub.api

interface ISubRes {

    /**
     * 如果解压成功并有效会返回，否则返回为 null
     */
    fun getLocalPath(): String?
}
