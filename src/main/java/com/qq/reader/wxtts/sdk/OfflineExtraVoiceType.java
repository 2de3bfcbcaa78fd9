/*
 * Voice type holding a voice name and rate in fixed fields, and filling the inherited name, type
 * and charDuration from its constructor.
 */
package com.qq.reader.wxtts.sdk;

public class OfflineExtraVoiceType extends YWVoiceType {

    private final String voiceName;
    private final float rate;

    public OfflineExtraVoiceType(String name, String voiceName, float rate, int type, int charDuration) {
        this.name = name;
        this.voiceName = voiceName;
        this.rate = rate;
        this.type = type;
        this.charDuration = charDuration;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public float getRate() {
        return rate;
    }
}
