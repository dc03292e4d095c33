/*
 * Keys for toggles and debug values. Several come as flag and value pairs by name:
 * ENABLE_LGT_ENGINE_DEBUG_* beside LIGHT_ENGINE_DEBUG_* for port, IP address, vendor JS path,
 * index JS path and template path; IS_MOCK_* beside MOCK_* for app name and version. The flag
 * names use LGT where the value names use LIGHT, so look up each constant as written.
 */
package com.tencent.mobileyybad.plugin.bridge

// Product config bridge keys
object ProductConfigKeys {
    const val AUTO_AD_CGI_ON = "autoAdCgiOn"
    const val TEST_HIPPY_JS_BUNDLE_SERVER_ON = "testHippyJsBundleServerOn"
    const val HIPPY_DEBUG_MODE_ON = "hippyDebugModeOn"
    /**
     * The flag for this value is ENABLE_LGT_ENGINE_DEBUG_PORT, a separate key, so setting one does
     * not set the other.
     */
    const val LIGHT_ENGINE_DEBUG_PORT = "lightEngineDebugPort"
    const val ENABLE_LGT_ENGINE_DEBUG_IP_ADDRESS = "enableLgtEngineDebugIpAddress"
    const val LIGHT_ENGINE_DEBUG_VENDOR_JS_PATH = "lightEngineDebugVendorJsPath"
    /**
     * IS_MOCK_APP_VERSION and MOCK_APP_VERSION are distinct entries in the config map.
     */
    const val IS_MOCK_APP_VERSION = "isMockAppVersion"
    const val MOCK_APP_NAME = "mockAppName"
    const val AUTO_CONTROL_SERVER_ON = "autoControlServerOn"
    const val ENABLE_LGT_ENGINE_DEBUG_VENDOR_JS_PATH = "enableLgtEngineDebugVendorJsPath"
    const val IS_MOCK_APP_NAME = "isMockAppName"
    const val HIPPY_ABILITY_ON = "hippyAbilityOn"
    const val ENABLE_LGT_ENGINE_DEBUG_PORT = "enableLgtEngineDebugPort"
    const val LIGHT_ENGINE_DEBUG_INDEX_JS_PATH = "lightEngineDebugIndexJsPath"
    const val TEST_CONTROL_SERVER_ON = "testControlServerOn"
    const val LIGHT_ENGINE_DEBUG_IP_ADDRESS = "lightEngineDebugIpAddress"
    const val DYNAMIC_LOCAL_ENV_ON = "dynamicLocalEnvOn"
    const val ENABLE_LGT_ENGINE_DEBUG_INDEX_JS_PATH = "enableLgtEngineDebugIndexJsPath"
    const val TEST_REPORT_ON = "testReportOn"
    const val LIGHT_ENGINE_DEBUG_TEMPLATE_PATH = "lightEngineDebugTemplatePath"
    const val MOCK_APP_VERSION = "mockAppVersion"
    const val ENABLE_LGT_ENGINE_DEBUG_TEMPLATE_PATH = "enableLgtEngineDebugTemplatePath"
    /**
     * A separate key from AUTO_AD_CGI_ON, just as TEST_CONTROL_SERVER_ON is separate from
     * AUTO_CONTROL_SERVER_ON.
     */
    const val TEST_AD_CGI_ON = "testAdCgiOn"
    const val TEST_HIPPY_TEMPLATE_SERVER_ON = "testHippyTemplateServerOn"
    const val DYNAMIC_WIDGET_TEMPLATE_TEST_ENV_ON = "dynamicWidgetTemplateTestEnvOn"
    const val TEST_HIPPY_MOCK_DATA = "testHippyMockData"
}
