package com.cydanex;

import com.cydanex.utils.ShadowLogUtil;

/** What the host does when entering a plugin page fails: the failure goes to the plugin log. */
public class ShadowFailureHandler {

    public static void handleEnterFailed() {
        ShadowLogUtil.logInfo("ShadowFailureHandler.handleEnterFailed() -> enter plugin failed");
    }
}
