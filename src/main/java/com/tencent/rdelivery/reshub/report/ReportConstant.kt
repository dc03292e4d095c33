package com.tencent.rdelivery.reshub.report

import android.os.SystemClock

/**
 * Only compare against other values from this function, because durations that span a deep sleep
 * come out shorter than wall time.
 */
internal fun getCurrentTime(): Long {
    //uptimeMillis与elapsedRealtime区别是deep sleep不会包含在uptimeMillis，会包含在elapsedRealtime
    return SystemClock.uptimeMillis()
}

// 上报的事件名称
internal const val RESHUB_LOAD_EVENT = "rd_res_load"

internal const val RESHUB_LOAD_PRESET_ERR_EVENT = "rd_res_load_preset_err" //预置文件加载失败上报事件

// 其他上报事件名称
internal const val RESHUB_OTHER_EVENT = "rs_get_l"

// 需要上报的error事件的key
internal const val REPORT_APP_KEY = "YOUR_REPORT_APP_KEY"

internal const val REQUEST_MODE = "req_mode"

/**
 * These are strings, not numbers, and are meant as values for the RESULT key.
 */
internal const val FAIL = "1" // 失败, 值固定为1
internal const val SUCCESS = "0"

// common info的key
// appid
internal const val APP_ID = "app_id"
// res_id
internal const val RES_ID = "res_id"
// sdk_ver
internal const val SDK_VERSION = "sdk_ver"
// sdk ver num
internal const val SDK_VERSION_NUM = "sdk_ver_num"

// host app version
internal const val HOST_APP_VERSION = "host_app_ver"
// 设备号
internal const val DEVICE_ID = "dev_id"
// 操作系统
internal const val SYSTEM_ID = "sys_id"
// 操作系统版本
internal const val SYSTEM_VERSION = "sys_ver"
// 设备厂商
internal const val DEV_MANUFACTURER = "dev_manu"
// 设备品牌
internal const val DEV_TYPE = "dev_type"

// 资源版本
internal const val RES_VERSION = "res_ver"
// 资源大小
internal const val RES_SIZE = "res_size"

// 下载相关参数：差分包大小、压缩包下载大小、下载总大小
internal const val DL_SIZE_DIFF = "dl_size_diff"
internal const val DL_SIZE_COMPRESS = "dl_size_comp"
internal const val DL_SIZE_TOTAL = "dl_size_total"


// 空间使用大小
internal const val STORAGE_SIZE = "storage_size"

// error code str
internal const val ERROR_CODE = "err_code"
// error msg str
internal const val ERROR_MESSAGE = "err_msg"
// 是否成功
internal const val RESULT = "result"
// 失败原因
internal const val FAIL_REASON = "fail_reason"
// 错误归类
internal const val ERROR_TYPE = "err_type"

// 文件版本
internal const val FILE_VERSION = "file_ver"

// 网络状态
internal const val NET_TYPE = "net_type"

//失败类型
internal const val FAIL_TYPE = "fail_type"
