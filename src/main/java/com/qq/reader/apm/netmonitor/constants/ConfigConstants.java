/*
 * Holds a shared, reassignable key name for the domain black list.
 */
package com.qq.reader.apm.netmonitor.constants;

public class ConfigConstants {
    public static String domainBlackListKey = "DOMAIN_BLACK_LIST";
}
