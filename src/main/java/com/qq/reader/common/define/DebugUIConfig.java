package com.qq.reader.common.define;

/**
 * UI switches the debug screen can force; -1 or 0 leave the server's choice in force.
 */
public class DebugUIConfig {
    /** forced A/B test branch, -1 for none */
    public static int abTestDebugValue = -1;
    /** forced rank-page A/B flag, -1 for none */
    public static int rankAbTestFlag = -1;
    /** category page style, 0 the default */
    public static int classifyUiStyle = 0;
}
