// Stand-in for the card plugin's launcher (com.cydanex.plugin.card, loaded through Tencent Shadow): not rebuilt; no card plugin is installed, so opening a page enters nothing and a given enter callback gets the failure.
package com.cydanex.plugin.card;

import com.tencent.shadow.dynamic.host.EnterCallback;

public class CardPluginLauncher {

    public static void openMain(String userId, EnterCallback callback) {
        if (callback != null) {
            callback.onFailed("card plugin not installed");
        }
    }

    public static void openCardDetail(String userId, int cardId, int from, Object extra, Object data, EnterCallback callback) {
        if (callback != null) {
            callback.onFailed("card plugin not installed");
        }
    }

    public static void openSeries(String userId, int seriesId, String from, EnterCallback callback) {
        if (callback != null) {
            callback.onFailed("card plugin not installed");
        }
    }
}
