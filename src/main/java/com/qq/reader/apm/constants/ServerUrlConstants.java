/*
 * Holds the public, non-final URL that ReportIssueTask posts issue batches to.
 */
package com.qq.reader.apm.constants;

public class ServerUrlConstants {
    public static String logServerUrl = "https://applog.example/log";
}
