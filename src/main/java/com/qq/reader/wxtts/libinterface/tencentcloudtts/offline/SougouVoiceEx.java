/*
 * Amu-based voice whose fields findVoice overwrites from an extra voice entry.
 */
package com.qq.reader.wxtts.libinterface.tencentcloudtts.offline;

public class SougouVoiceEx extends SougouVoiceAmu {

}
