/*
 * Built-in voice used for non-standard types: its own backend model file, speed 0.9 and type -200.
 */
package com.qq.reader.wxtts.libinterface.tencentcloudtts.offline;

public class SougouVoiceYaxin extends SougouVoice {

    public SougouVoiceYaxin() {
        this.backendFile = "backend.yaxin-pro.bin"; // 声学模型
        this.speed = 0.9f;


        this.type = -200;
    }
}
