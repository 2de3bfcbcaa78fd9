/*
 * Turns each download task update into a JSON string for the host callback. The task state is
 * mapped to a status code, which is replaced with 5 when the package is already installed.
 */
package com.qq.reader.component.gamedownload.cservice;

import android.os.RemoteException;

import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.gamedownload.message.IProgressCallBack;

import org.json.JSONException;
import org.json.JSONObject;

final class SimpleGameDownloadHelperProgressCallback implements IProgressCallBack {
    /**
     * Set by registerCallback, and stays null if a null callback was registered.
     */
    IDownloadProgressCallBack4Game callback;

    @Override
    public void onProgress(DownloadTask4Game apk) {
        if (apk != null) {
            try {
                String name = apk.getName();
                String packageName = apk.getPackageName();
                int progress = apk.getProgress();
                long currentSize = apk.getCurrentSize();
                long size = apk.getSize();
                float downloadSpeed = apk.getDownloadSpeed();
                int v_state = DownloadStateChanger.toStatusCode(apk.getState());

                // 已安装的应用直接上报已安装状态
                if (Utlity4Game.isPackageInstalled(QRDownloadPluginManager.getInstance().getContext(), packageName)) {
                    v_state = 5;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("NAME", name);
                jsonObject.put("PACKAGE", packageName);
                jsonObject.put("STATE", v_state);
                jsonObject.put("VALUE", progress);
                jsonObject.put("CURRENTSIZE", currentSize);
                jsonObject.put("SIZE", size);
                jsonObject.put("DOWNLOADSPEED", downloadSpeed);
                // The JSON is built before this check, and the RuntimeException escapes the
                // JSONException handler to whoever delivered the progress.
                if (callback == null) {
                    throw new RuntimeException("设置下载回调registerCallback中IDownloadProgressCallBack4Game为空，请检查参数");
                }
                // A RemoteException from the host only drops this update.
                try {
                    callback.onProgress(jsonObject.toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
