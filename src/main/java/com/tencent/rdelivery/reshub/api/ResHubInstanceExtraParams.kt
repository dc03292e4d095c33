package com.tencent.rdelivery.reshub.api

/**
 * 单个 IResHub 实例的额外参数；resHubParams 优先于全局参数
 */
class ResHubInstanceExtraParams(val resHubParams: ResHubParams? = null)
