package com.tencent.qmethod.monitor.ext.traffic

/**
 * Rule-filter: rejects package names of system components
 */
internal object AppInstallRuleFilter : (String) -> Boolean {

    override fun invoke(value: String): Boolean {
        // True keeps a name; any prefix match rejects it, e.g. "com.android.settings" gives false.
        return !(value.startsWith("android") || value.startsWith("com.android") || value.startsWith("com.huawei.hwid"))
    }
}
