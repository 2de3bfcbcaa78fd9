package com.qq.reader.common.mission;

import com.qq.reader.appconfig.Config;
import com.qq.reader.utils.YoungerModeUtil;

/**
 * Whether missions may run at all: only once the user agreed to the protocol, and never in the
 * younger mode.
 */
public final class MissionGate {

    private MissionGate() {
    }

    public static boolean isOpen() {
        return Config.agreeUserProtocol() && !YoungerModeUtil.isYoungerModeOn();
    }
}
