/*
 * Downloads one online font file for the reader and reports through the inherited handler: 6104
 * with the total size, 6105 with the bytes done, 6108 once installed, 6109 with an error text and
 * 6110 after uninstall. A font counts as installed and ready whenever its file exists, so the
 * final rename is what installs it.
 */
package com.qq.reader.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.ixlefen.networking.http.Http;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.bookreader.FontServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * The handler of one online font of the reader: its file is the reader's font file
 * (the font service's folder + id + ".ttf", where the reader's font settings load it from).
 */
public class FontPluginHandler extends BasePluginHandler {

    private static final String TAG = "FontPluginHandler";

    public FontPluginHandler(Context context, PluginData data, IStoreValueControler valueControler) {
        super(context, data, valueControler);
    }

    @Override
    protected String buildZipPath(PluginData data) {
        return FontServiceImpl.INSTANCE.getName() + data.getId() + ".ttf";
    }

    /** Downloads into a ".tmp" file beside the font and renames it once complete. */
    @Override
    protected void downloadPlugin(String downloadUrl, Context context) {
        File target = new File(pluginFilePath);
        // Writing to a side file keeps a cancelled or failed download from leaving a partial file
        // at the font path, which isInstalled would count as installed.
        File temp = new File(pluginFilePath + ".tmp");
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            Response response = Http.getResponse(downloadUrl, "GET");
            long total = response.body().contentLength();
            Message sizeMsg = handler.obtainMessage(6104);
            // The length is -1 when the server sends none; then done never equals total and
            // progress comes only every 20 reads.
            sizeMsg.arg1 = (int) total;
            handler.sendMessage(sizeMsg);
            in = response.body().byteStream();
            out = new FileOutputStream(temp);
            byte[] buf = new byte[8 * 1024];
            long done = 0;
            int read;
            int count = 0;
            // Cancellation is checked before each read, so a cancel stops the loop within one 8 KB
            // buffer.
            while (!isCanceled() && (read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
                done += read;
                // progress every 20 reads and at the end, as the PDF handler reports it
                if (++count % 20 == 0 || done == total) {
                    Message progress = handler.obtainMessage(6105);
                    progress.arg1 = (int) done;
                    handler.sendMessage(progress);
                }
            }
            // Closing before the rename flushes the data; clearing out keeps the finally block
            // from closing it twice.
            out.close();
            out = null;
            if (isCanceled()) {
                temp.delete();
                // The cancel flag is reset so a later start downloads again.
                setCanceled(false);
                return;
            }
            // The old font file is removed first so the rename can replace it.
            if (target.exists()) {
                target.delete();
            }
            if (temp.renameTo(target)) {
                pluginData.setInstalledVersion(pluginVersion);
                handler.sendEmptyMessage(6108);
            } else {
                onError("rename failed");
            }
        } catch (Exception e) {
            Logger.e(TAG, "download " + pluginData.getId() + " " + e);
            temp.delete();
            onError(e.toString());
        } finally {
            // The downloading flag is cleared on every path, including cancel and error.
            setDownloading(false);
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onError(String msg) {
        handler.obtainMessage(6109, msg).sendToTarget();
    }

    @Override
    protected void onBundleReceived(Bundle bundle) {
    }

    @Override
    protected void onStringReceived(String result) {
    }

    @Override
    public boolean uninstall() {
        // The delete result is not checked, so this always reports success.
        new File(pluginFilePath).delete();
        handler.sendEmptyMessage(6110);
        return true;
    }

    @Override
    public boolean isInstalled() {
        return new File(pluginFilePath).exists();
    }

    @Override
    public boolean isReady() {
        return isInstalled();
    }
}
