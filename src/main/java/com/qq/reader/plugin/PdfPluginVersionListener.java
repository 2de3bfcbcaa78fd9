/*
 * Receives the server's reply to the version check queued by checkUpdate, and when it names a
 * version different from pluginData's, records it as latest, sets state 7 and asks the handler's
 * listener to redraw on the UI thread.
 */
package com.qq.reader.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

class PdfPluginVersionListener implements ReaderJSONNetTaskListener {

    /**
     * Both fields are filled in by checkUpdate before the task is queued.
     */
    Activity activity;
    PdfPluginHandler pluginHandler;

    @Override
    public void onConnectionError(ReaderProtocolTask task, Exception e) {

    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task, String result, long type) {
        try {
            JSONObject object = new JSONObject(result);
            int code = object.optInt("plugin_code");
            // Only a zero plugin_code is acted on; an empty version, or one equal to pluginData's,
            // leaves everything unchanged.
            if(code == 0){
                String version = object.optString("plugin_version");
                object.optString("plugin_url");
                if (TextUtils.isEmpty(version)) {
                    return;
                }
                if (version.equals(pluginHandler.pluginData.getVersion())) {
                    return;
                }
                pluginHandler.pluginData.setLatestVersion(version);

                pluginHandler.pluginData.setState(7);
                // Skipped once the activity is destroyed; the data change above still stands.
                if(activity != null && !activity.isDestroyed()){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshPluginView();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshPluginView() {
        if(pluginHandler.listener != null){
            pluginHandler.listener.refurbish(pluginHandler.pluginData.getId(),false);
        }
    }
}
