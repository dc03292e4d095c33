package com.tencent.rdelivery.reshub.api

/**
 * Environment value for testing. It is a string code, passed as env.
 */
const val ENV_TEST = "1"
/**
 * Default env used by every getResHub overload.
 */
const val ENV_ONLINE = "online"
