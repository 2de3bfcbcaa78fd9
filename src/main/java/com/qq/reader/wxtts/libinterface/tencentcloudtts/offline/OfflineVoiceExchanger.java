/*
 * Maps a voice type to an offline type: zero and negative types pass through unchanged,
 * non-standard online types become -200, and every other positive type becomes -100.
 */
package com.qq.reader.wxtts.libinterface.tencentcloudtts.offline;

import com.qq.reader.wxtts.sdk.YWVoiceType;

public class OfflineVoiceExchanger {
    public static int toOfflineVoiceType(int voiceType) {
        if (voiceType <= 0) {
            return voiceType;
        }
        if (!YWVoiceType.isStandardVoiceType(voiceType)) {
            if (YWVoiceType.isOnlineVoiceType(voiceType)) {
                return -200;
            }
        }
        return -100;
    }

}
