/*
 * Download listener for a BaseSoLibLoader. On finish it unzips the archive into the loader's unzip
 * folder and deletes the archive. It then injects on the main thread and passes the result to the
 * listener, and progress is relayed on the main thread too. loader must be set before any callback
 * arrives.
 */
package com.qq.reader.common.rn.so;

import android.content.Context;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.download.app.ReaderDownloadAppTaskListener;

import java.io.File;

class BaseSoLibLoader$1 implements ReaderDownloadAppTaskListener {
    BaseSoLibLoader loader ;
    Context context;
    IExternalLibLoaderListener listener;

    @Override
    public void onDownloadFinish(boolean success, String message) {
        Logger.e(BaseSoLibLoader.TAG, "download " +( success? "success" : "failed"));
        if (success) {
            try {

                Logger.e(BaseSoLibLoader.TAG,  "start unzip");

                File file = new File(loader.getUnzipDir());
                if (!file.exists()) {
                    file.mkdirs();
                }
                file.setWritable(true);

                Utility.unzip(loader.getZipPath(), loader.getUnzipDir());
                Logger.e(BaseSoLibLoader.TAG, "unzip success");



            } catch (Exception e) {
                Logger.e(BaseSoLibLoader.TAG,  "unzip failed");

                e.printStackTrace();
                // A failed unzip turns the whole download into a failure, so no injection is
                // tried.
                success = false;
            }

        }

        // The archive is deleted whether the download and unzip succeeded or not.
        new File(loader.getZipPath()).delete();


        // Copied into a variable that is never reassigned, because the anonymous Runnable cannot
        // capture the reassigned parameter.
        boolean ok = success;
        loader.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    boolean result = loader.inject(context);
                    if (listener != null) {
                        listener.onResult(result);
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(false);
                    }
                }
            }
        });
        // Cleared right after posting, so the flag can already be false before the posted
        // injection has run.
        BaseSoLibLoader.loading.set(false);

    }

    @Override
    public void onProgress(int progress) {
        loader.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });

    }
}
