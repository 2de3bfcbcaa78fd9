/*
 * Holds a mode id and mode title, each an empty string by default.
 */
package com.qq.reader.utils;

public class YoungerModeInfo {
	
	public String modeId = "";
	public String modeTitle = "";

}
