package com.tencent.mobileyybad.tg.tangram.module

/**
 * 一条原生广告；[nativeRef] 是插件侧的广告对象，原样交回插件。
 */
class YYBAd(val nativeRef: Any?)
