/*
 * Carries the bid string that ImageToolsBundle puts into its add_pic statistics.
 */
package com.qq.reader.module.replyboard.tools;

public class ToolsInfo {

    public String bid;
}
