/*
 * Groups two nested classes, TracePlugin and NetPlugin, which declare no members.
 */
package com.qq.reader.apm.constants;

public class PluginConstants {

    public static class TracePlugin {
    }

    public static class NetPlugin {
    }

}
