/*
 * Built-in voice used for standard types: its own backend model file, speed 0.9 and type -100.
 */
package com.qq.reader.wxtts.libinterface.tencentcloudtts.offline;

public class SougouVoiceAmu extends SougouVoice {

    public SougouVoiceAmu() {
        this.backendFile = "backend.amu-pro.bin"; // 声学模型

        this.speed = 0.9f;


        type = -100;
    }

}
