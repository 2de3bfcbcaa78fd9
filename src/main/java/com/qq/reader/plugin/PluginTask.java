package com.qq.reader.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.api.listener.CommonCallback;
import com.xx.reader.api.plugin.OnlineFontInfo;
import com.xx.reader.bookreader.FontServiceImpl;

import java.util.List;

/**
 * Fetches the plugins the reader offers (the plugin list of the server, FontServiceImpl) for the
 * reader screen and tells its handler: {@link #MESSAGE_PLUGIN_LIST} with the list as obj, or
 * {@link #MESSAGE_PLUGIN_LIST_FAILED} with the server's message as obj and its code as arg1.
 * A task that PluginManager.release() cancelled tells nothing.
 */
public class PluginTask {

    private static final String TAG = "PluginTask";

    /** The plugin list came (obj: List of OnlineFontInfo). */
    public static final int MESSAGE_PLUGIN_LIST = 6100;
    /** The plugin list could not be fetched (arg1: code, obj: message). */
    public static final int MESSAGE_PLUGIN_LIST_FAILED = 6101;

    private final Context context;
    private final Handler handler;
    private volatile boolean canceled;

    public PluginTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Starts fetching the list; the answer goes to the handler. */
    public void start() {
        canceled = false;
        PluginManager.add(this);
        FontServiceImpl.INSTANCE.fetchOnlineFonts(new CommonCallback<List<OnlineFontInfo>>() {
            @Override
            public void onSuccess(List<OnlineFontInfo> list) {
                PluginManager.remove(PluginTask.this);
                if (!canceled && handler != null) {
                    handler.sendMessage(handler.obtainMessage(MESSAGE_PLUGIN_LIST, list));
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                PluginManager.remove(PluginTask.this);
                Logger.e(TAG, "plugin list failed " + code + " " + msg);
                if (!canceled && handler != null) {
                    Message message = handler.obtainMessage(MESSAGE_PLUGIN_LIST_FAILED, msg);
                    message.arg1 = code;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /** Its answer is no longer told to the handler. */
    void cancel() {
        canceled = true;
    }
}
