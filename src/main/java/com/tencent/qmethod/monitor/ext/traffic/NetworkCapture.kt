package com.tencent.qmethod.monitor.ext.traffic

/**
 * Settings of the network capture, which looks for the sensitive values (the NetworkCaptureDefine sets)
 * in the app's requests. PMonitorManager sets them before the monitor starts.
 */
object NetworkCapture {
    /** Report plain-http requests as issues. */
    var enableHttpAsIssue = false

    var enableDataTrace = false

    /** Strict mode also looks for the location's coordinates. */
    var strictMode = false

    var enableLog = false

    var enableKeyCheck = false

    /** Mask the sensitive values in what is reported. */
    var enableDataMask = false
}
