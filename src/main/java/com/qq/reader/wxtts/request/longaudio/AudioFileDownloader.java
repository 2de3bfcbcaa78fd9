/*
 * Downloads one byte range of a remote audio file and streams it to a listener, resuming from
 * where it stopped after failures. Call setDownloadInfo before startDownload: it stores the slice
 * and sets currentOffset, which startDownload turns into a range header. The response callback
 * passes chunks to the listener with their absolute offsets and advances currentOffset. A read or
 * request failure goes to retryDownload, which sleeps and calls startDownload again, or reports
 * the error once retries run out. stop sets a flag that the read loop and the retry path check.
 */
package com.qq.reader.wxtts.request.longaudio;

import android.content.Context;

import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.request.net.IHttpClient;
import com.qq.reader.wxtts.request.net.NetTask;
import com.qq.reader.wxtts.request.net.YwHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AudioFileDownloader implements ISplitFileDownloader {
    private final Context context;
    private ISplitFileDownloader.DownloadInfo downloadInfo;
    private final long retryDelayMs = 3000;
    /**
     * Volatile so that a stop() called from another thread is seen by the read loop and after a
     * retry sleep.
     */
    private volatile boolean stopped = false;
    private int retryCount = 0;
    private long currentOffset = 0;

    public AudioFileDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setDownloadInfo(ISplitFileDownloader.DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        this.currentOffset = downloadInfo.offset;
    }


    /**
     * Allows three failures in a row, each followed by a delay of retryDelayMs * 3^count: 9 s, 27
     * s, then 81 s. The fourth failure goes to the listener's onError. The sleep blocks the thread
     * that reported the failure.
     */
    private void retryDownload(String reason) {
        if (retryCount < 3) {
            retryCount++;
            try {
                long retryTimeStart = System.currentTimeMillis();
                Log.error("tryReTry", "retryTimeStart:count=" + retryCount + " time=" + retryDelayMs * Math.pow(3, retryCount));
                Thread.sleep((long) (retryDelayMs * Math.pow(3, retryCount)));
                Log.error("tryReTry", "retryTimeEnd:realtime=" + (System.currentTimeMillis() - retryTimeStart));
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag and gives up without restarting and without calling
                // onError.
                Thread.currentThread().interrupt();
                return;
            }
            if (stopped) {
                return;
            }
            startDownload();
        } else {
            downloadInfo.listener.onError(this, reason);
        }
    }

    public AudioFileDownloader startDownload() {
        Log.error("LongTts", "startDownload=" + currentOffset);
        Map<String, String> request = new HashMap<>();
        // Asks for bytes from currentOffset to the slice's last byte. For example, offset 1000,
        // length 500 and 200 bytes already received give bytes=1200-1499.
        request.put("range", "bytes=" + currentOffset + "-" + (downloadInfo.offset + downloadInfo.length - 1));
        YwHttpClient client = new YwHttpClient();
        try {
            client.request(downloadInfo.url, request, new IHttpClient.Callback<InputStream>() {
                @Override
                public void onResponse(NetTask task, InputStream response) {
                    try {
                        Log.error("LongTts", "onResponse=" + currentOffset);
                        int len;
                        byte[] buffer = new byte[512000 * 1];
                        while ((len = response.read(buffer)) != -1 && !stopped) {
                            // Each chunk gets its own copy of exactly len bytes, because the next
                            // read reuses the 512000-byte buffer.
                            byte[] ar = new byte[len];
                            System.arraycopy(buffer, 0, ar, 0, len);
                            downloadInfo.listener.onData(ar, currentOffset, false, AudioFileDownloader.this);
                            currentOffset += len;
                            // A delivered chunk resets the retry budget, so the limit counts only
                            // failures in a row.
                            retryCount = 0;
                        }
                        if (!stopped){
                            // End of data is a separate call with eof true, a one-byte array and
                            // offset 0. It is sent only if the loop ended without stop.
                            downloadInfo.listener.onData(new byte[1], 0, true, AudioFileDownloader.this);
                        }
                        Log.error("LongTts", "onResponseEnd=" + currentOffset);
                    } catch (IOException e) {
                        e.printStackTrace();
                        retryDownload("E1");
                    } finally {
                        try {
                            response.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    retryDownload(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            retryDownload("E2");
        }
        return this;
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public boolean isStopped() {
        return false;
    }
}
