package com.qq.reader.module.babyq;

import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.kvstorage.KVStorage;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.babyq.resource.BabyQRequestAnimUrlTask;

import org.json.JSONObject;

/**
 * The baby-Q helper's state, kept beside its config (AppConfigTimestamp.BabyQConfig, the store
 * "BABYQCONFIG"): whether the user has it on, and its appearance (the skin the server gives at
 * helper/skin), which a page's "change appearance" asks for again.
 */
public class BabyQManager {
    private static final String TAG = "BabyQManager";
    private static final String SP_NAME = "BABYQCONFIG";
    private static final String KEY_SWITCH = "babyQSwitch";
    private static final String KEY_SKIN = "babyQSkin";

    private static volatile BabyQManager instance;

    private BabyQManager() {
    }

    public static BabyQManager getInstance() {
        if (instance == null) {
            synchronized (BabyQManager.class) {
                if (instance == null) {
                    instance = new BabyQManager();
                }
            }
        }
        return instance;
    }

    /** Turns the helper on or off for this user; the choice is kept across starts. */
    public void setBabyQSwitch(boolean on) {
        KVStorage.getEditor(SP_NAME).putBoolean(KEY_SWITCH, on).apply();
    }

    /**
     * Asks the server for the helper's skin again and keeps it as the current appearance once an
     * answer with code 0 comes back; a failed request keeps the appearance it had.
     */
    public void changeAppearance() {
        ReaderTaskHandler.getInstance().addTask(new BabyQRequestAnimUrlTask(new NetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.optInt("code", -1) == 0) {
                        JSONObject skin = json.optJSONObject("data");
                        KVStorage.getEditor(SP_NAME).putString(KEY_SKIN, skin == null ? "" : skin.toString()).apply();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "changeAppearance | " + e.getMessage());
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                Logger.e(TAG, "changeAppearance | " + (e == null ? "" : e.getMessage()));
            }
        }));
    }
}
