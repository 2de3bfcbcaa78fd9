/*
 * Downloads the inherited url into filePath by streaming the response into a sibling ".temp" file
 * and renaming it to the destination only after the whole body is copied, so a partial download
 * does not sit at the final path. run() calls onStart before any work and onFinish(success) from
 * the finally block, so the listener gets both calls on every path, including the early return
 * when the file already exists. Failures are caught, stored in errorMessage and logged rather than
 * thrown.
 */
package com.ixlefen.cooperate.adsdk.async.task.sub;

import android.annotation.SuppressLint;

import com.ixlefen.cooperate.adsdk.async.task.basic.AdNetTask;
import com.ixlefen.cooperate.adsdk.async.task.listener.AdDownloadListener;
import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.util.Http;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import okhttp3.Response;

/**
 * Downloads the file at the task url to a local path
 */
public class AdDownloadTask extends AdNetTask {

    /**
     * Destination path; null or empty makes run() skip the download and finish with success false.
     */
    private String filePath;        // Local path to save

    /**
     * Milliseconds from the start of run() until the response is open and the buffer allocated;
     * time spent writing the file is not included.
     */
    private long costTime;          // Time spent on download request

    /**
     * Set only in the catch block, as toString() and getMessage() joined by "||".
     */
    private String errorMessage;

    /**
     * The read buffer is bufferKb * 1024 bytes, e.g. 8 gives 8192.
     */
    private int bufferKb;           // Buffer size in KB

    private AdDownloadListener listener;

    // New folder, new file
    private void createFile(File destFile) throws IOException {
        if (destFile.exists()) {
            return;
        }

        // A path with no parent, or an existing parent, needs only the file; otherwise the
        // directories are made first, and if mkdirs fails no file is created and opening the
        // FileOutputStream reports the error.
        if (destFile.getParentFile() == null
                || destFile.getParentFile().exists()) {
            destFile.createNewFile();
        } else if (destFile.getParentFile().mkdirs()) {
            destFile.createNewFile();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void run() {
        File destFile = null;
        File destTempFile = null;

        InputStream in = null;
        OutputStream out = null;

        // Stays false unless the destination already exists or the copy finishes; it is the value
        // onFinish receives.
        boolean success = false;

        long beginTime = System.currentTimeMillis();

        if (listener != null) {
            listener.onStart();
        }

        try {
            if (filePath != null && filePath.length() > 0
                    && url != null && url.length() > 0) {

                destFile = new File(filePath);

                // Already downloaded
                if (destFile.exists()) {
                    // The return still runs the finally block, so onFinish(true) is delivered.
                    success = true;
                    return;
                }

                // Delete a leftover temp file, then download into it
                destTempFile = new File(filePath + ".temp");
                if (destTempFile.exists()) {
                    destTempFile.delete();
                }

                byte[] buffer;
                int length;

                Response response = Http.get(url, "GET");
                in = response.body().byteStream();

                // just check if the connection can be established
                if (response.code() != HttpURLConnection.HTTP_OK || in == null) {
                    // Any status other than 200, such as 206 or 304, counts as a failure as well.
                    throw new IOException(
                            "Connection cannot be established to : " + url);
                }

                buffer = new byte[bufferKb * 1024];
                costTime = System.currentTimeMillis() - beginTime;

                createFile(destTempFile);
                out = new BufferedOutputStream(new FileOutputStream(
                        destTempFile));

                // read returns -1 only at end of stream; each chunk is written with its real
                // length because the last read usually fills only part of the buffer.
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }

                // let temp file into destination file.
                destTempFile.renameTo(destFile);

                success = true;
            }
        } catch (Exception e) {
            if (destFile != null && destFile.exists()) {
                destFile.delete();
            }

            errorMessage = e.toString() + "||" + e.getMessage();
            AdLog.error("YWAD.AdDownloadTask", "ReaderDownloadTask get Icon Failed" + errorMessage);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            // After a successful rename the temp path no longer exists, so this only removes a
            // partial file left by a failed copy.
            if (destTempFile != null && destTempFile.exists()) {
                destTempFile.delete();
            }

            // Called last, after both streams are closed.
            if (listener != null) {
                listener.onFinish(success);
            }
        }
    }
}
