/*
 * Holds the environment type for DeviceInfo sampling; the default 0 takes each default branch.
 */
package com.qq.reader.apm.info;

public class YAPMInfo {
    public static int environmentType;
}
