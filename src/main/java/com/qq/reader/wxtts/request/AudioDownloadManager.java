/*
 * Downloads a file by URL into a directory, resuming from a partial temp file and renaming it to
 * the final name once the stream ends. download starts a request through the HTTP client and
 * records the returned task under a caller-supplied id. The tasks map rejects a second download
 * for an id while one is in flight, and the response callback streams bytes into the temp file and
 * then removes its own entry. An IOException while writing drops the entry and calls
 * retryDownload, which waits according to the per-id count in retryCounts and then calls download
 * again. stop cancels every recorded task and resets all counts.
 */
package com.qq.reader.wxtts.request;

import androidx.annotation.NonNull;

import com.com.yuewen.TtsLogReport;
import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.log.RdmEvent;
import com.qq.reader.wxtts.request.net.IDownloadManager;
import com.qq.reader.wxtts.request.net.IHttpClient;
import com.qq.reader.wxtts.request.net.NetTask;
import com.qq.reader.wxtts.request.net.YwHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AudioDownloadManager implements IDownloadManager {
    // key:任务唯一id，value:下载任务的引用
    private final Map<String, NetTask> tasks = Collections.synchronizedMap(new HashMap<String, NetTask>());
    /**
     * Number of download calls made for each id since the last stop; retryDownload reads it to
     * choose the wait before the next attempt.
     */
    private final Map<String, Integer> retryCounts = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final IHttpClient httpClient;

    public AudioDownloadManager() {
        this.httpClient = new YwHttpClient();
    }

    @NonNull
    public static File getTempFile(String dirPath, String fileName) {
        // The name is the hash of the directory and file name joined, so the same pair always maps
        // to the same temp file and a later download can resume from it; e.g. "/c/" and "a.mp3"
        // hash the string "/c/a.mp3".
        return new File(dirPath, (dirPath + fileName).hashCode() + ".temp");
    }

    private void retryDownload(final String uniqueId, final int scene, final String downloadUrl, final Map<String, String> header, final String dirPath, final String fileName) {
        Integer retryCount = retryCounts.get(uniqueId);
        if (retryCount == null) {
            retryCount = 0;
        }

        // The count is read before download raises it again, so after the first attempt (count 1)
        // the retry sleeps 1 × 5000 = 5000 ms, and from count 2 on it calls download at once. The
        // sleep blocks the thread running the response callback.
        if (retryCount < 2) {
            try {
                Thread.sleep(retryCount * 5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.error("AudioDownloadManager", "retry preload mp3 uniqueId=" + uniqueId);
        download(uniqueId, scene, downloadUrl, header, dirPath, fileName);
    }

    @Override
    public void download(final String uniqueId, final int scene, final String downloadUrl, final Map<String, String> header, final String dirPath, final String fileName) {
        File dir = new File(dirPath, fileName);
        final File tempFile = getTempFile(dirPath, fileName);
        // A finished file ends the work: any task still recorded for the id is cancelled, and a
        // task still streaming sees the cancel and deletes its temp file.
        if (dir.exists()) {
            Log.error("AudioDownloadManager", "file exist preload mp3 uniqueId=" + uniqueId);
            NetTask task = tasks.get(uniqueId);
            if (task != null) {
                task.cancel();
            }
            return;
        }

        // One request per id at a time; the entry is stored after request returns and removed at
        // the end of onResponse, in onError, or before a retry.
        if (tasks.containsKey(uniqueId)) {
            Log.error("AudioDownloadManager", "is doing preload mp3 uniqueId=" + uniqueId);
            return;
        }

        // 每次下载都请求从tempFile的位置开始
        if (tempFile.exists()) {
            // Resume: asks for bytes from the current temp length onward, e.g. a 300000-byte temp
            // file gives "bytes=300000-"; the caller's header map is changed in place and the
            // response is appended to the temp file.
            header.put("range", "bytes=" + tempFile.length() + "-");  // 再次下载新的末尾
        }

        try {
            final long startTime = System.currentTimeMillis();
            NetTask task = httpClient.request(downloadUrl, header, new IHttpClient.Callback<InputStream>() {
                @Override
                public void onResponse(NetTask task, InputStream inputStream) {
                    Log.error("AudioDownloadManager", "on onResponse preload mp3 uniqueId=" + uniqueId + " start");
                    // 500 KB read buffer; cancellation is checked after each read, so a cancel
                    // stops writing within one chunk.
                    byte[] buffer = new byte[1024 * 500];
                    int count;
                    // 追加模式
                    FileOutputStream write = null;
                    try {
                        write = new FileOutputStream(tempFile, true);
                        while ((count = inputStream.read(buffer)) != -1) {
                            if (task.isCancelled()) {
                                break;
                            }

                            write.write(buffer, 0, count);
                            write.flush();
                        }
                        if (task.isCancelled()) {
                            tempFile.delete();
                        } else {
                            // Reached only when the stream ended without a cancel; success count
                            // and time since the request was issued are then reported.
                            tempFile.renameTo(new File(dirPath, fileName));
                            if (TtsLogReport.getInstance().isEnable()) {
                                TtsLogReport.getInstance().report(RdmEvent.multiSpeakerPreloadCountEvent, "split", 0, TtsLogReport.paramsBuilder().setScene(scene).build(), true, 10);
                            }
                            if (TtsLogReport.getInstance().isEnable()) {
                                TtsLogReport.getInstance().report(RdmEvent.multiSpeakerPreloadCostEvent, "", System.currentTimeMillis() - startTime, TtsLogReport.paramsBuilder().setScene(scene).build(), true, 10);
                            }
                        }
                        Log.error("AudioDownloadManager", "on onResponse preload mp3 uniqueId=" + uniqueId + " end");
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read or write failure on a live task frees the id first, otherwise the
                        // duplicate check in download would reject the retry.
                        if (!task.isCancelled()) {
                            tasks.remove(uniqueId);
                            retryDownload(uniqueId, scene, downloadUrl, header, dirPath, fileName);
                        }
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (write != null) {
                            try {
                                write.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // On cancel the partial temp file is discarded, so a later download starts
                        // from zero instead of resuming it.
                        if (task.isCancelled()) {
                            tempFile.delete();
                        }
                    }
                    // The synchronized map locks on itself, so holding its monitor makes lookup
                    // and removal one step; the entry is removed only if it still maps to this
                    // task, leaving any task a retry has since stored.
                    synchronized (tasks) {
                        if (tasks.get(uniqueId) == task) {
                            tasks.remove(uniqueId);
                        }
                    }
                }

                @Override
                public void onError(String reason) {
                    // Request failures are reported as a failed preload but not retried.
                    tasks.remove(uniqueId);
                    if (TtsLogReport.getInstance().isEnable()) {
                        TtsLogReport.getInstance().report(RdmEvent.multiSpeakerPreloadCountEvent, "split", 0, TtsLogReport.paramsBuilder().setScene(scene).build(), false, 10);
                    }
                }
            });
            // Stored after request returns; if request throws, nothing is stored and only the
            // count below changes.
            tasks.put(uniqueId, task);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Integer retryCount = retryCounts.get(uniqueId);
        if (retryCount == null) {
            retryCount = 0;
        }
        // The count rises on every call, whether or not the request started.
        retryCounts.put(uniqueId, retryCount + 1);
    }

    @Override
    public void stop() {
        // Iterating a synchronized map needs its lock held. Tasks are only cancelled here; their
        // callbacks remove the entries.
        synchronized (tasks) {
            for (Map.Entry<String, NetTask> entry : tasks.entrySet()) {
                entry.getValue().cancel();
            }
        }

        // With the counts cleared, the first retry after the next download waits 5000 ms again.
        retryCounts.clear();
    }
}
