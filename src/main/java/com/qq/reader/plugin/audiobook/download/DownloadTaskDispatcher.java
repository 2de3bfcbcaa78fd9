/*
 * Downloads one remote file into a local file in fixed 50 KB segments, optionally decrypting each
 * segment. run first sends a plain GET to learn whether the server accepts byte ranges and how
 * long the file is, splits that length into segments, then requests each segment with a Range
 * header and writes it at its offset in a file preallocated to the full length. Segment state
 * moves from 0 to 1 while requesting and to 2 or 3 when done. DownloadListener callbacks report
 * readiness, per-segment results and completion. startDownloadByIndex schedules a later pass from
 * a chosen segment onward, and terminate stops new segment requests.
 */
package com.qq.reader.plugin.audiobook.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.common.conn.http.intercept.HttpLogInterceptor;
import com.qq.reader.common.utils.crypto.Rc4Util;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderNetTask;
import com.ixlefen.networking.http.HttpClientWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTaskDispatcher extends ReaderNetTask {
    private static final String TAG = "DownloadTaskDispatcher";
    /**
     * Read chunk size for response streams, 20 KB; chunks are either written directly or gathered
     * into the larger decrypt buffer.
     */
    private final static int BUFFER_SIZE=1024*20;
    private static final String RANGE = "Range";
    /**
     * Both the fixed segment size and the decrypt buffer size, 50 KB; because they match, one
     * segment's body fits in the buffer that writeDecryptToFile gathers it into.
     */
    public static final int DECRYPT_BUFFER_SIZE = 1024 * 50;

    /**
     * Built by splitSegments once the total length is known; null until then, which
     * isSegmentsEnable and isDownloadFinish treat as having no segments.
     */
    private volatile DownloadSegment[] segments;
    private final OkHttpClient client;
    /**
     * Set only when splitSegments got a positive length; launchDownload does nothing while it is
     * false.
     */
    private boolean isReady = false;
    /**
     * Set at the start of run and cleared by terminate; startSegmentDownload refuses work while it
     * is false, so nothing is requested before run begins.
     */
    private boolean isRunning = false;

    private DownloadInfo downloadInfo;
    private DownloadListener downloadListener;
    private final DownloadParams params;

    public DownloadTaskDispatcher(DownloadParams params) {
        this.params = params;

        // 去除 http log
        OkHttpClient.Builder builder = HttpClientWrapper.getClient().newBuilder();
        // Removes every HttpLogInterceptor from this builder's interceptor list, so requests from
        // the download client skip that logging; the timeouts below apply to this client only.
        for (Iterator<Interceptor> iterator = builder.interceptors().iterator(); iterator.hasNext(); ) {
            Interceptor interceptor = iterator.next();
            if (interceptor instanceof HttpLogInterceptor) {
                iterator.remove();
            }
        }

        client = builder.
            connectTimeout(20, TimeUnit.SECONDS).readTimeout(25, TimeUnit.SECONDS).build();
    }

    /**
     * Used when ranges are not accepted: streams the whole body from offset 0 into the
     * preallocated file in 50 KB reads and logs progress against the probed length. No segment
     * state or listener callback changes on this path.
     */
    private void fullDownload() throws IOException {
        logd_f("开始下载");
        RandomAccessFile
            raf = prepareDownloadFile(0);
        if (raf == null) {
            throw new IOException("Create RandomAccessFile Failure");
        }
        Request request = new Request.Builder().url(Objects.requireNonNull(params.getPlayUrl())).get().build();

        Response response = client.newCall(request).execute();
        ResponseBody body = response.body();
        if (body != null) {
            InputStream is = body.byteStream();
            byte[] bufferArr = new byte[DECRYPT_BUFFER_SIZE];
            int len;
            int totalRead = 0;
            while ((len = is.read(bufferArr, 0, DECRYPT_BUFFER_SIZE)) > 0) {
                raf.write(bufferArr, 0, len);
                totalRead += len;
                logd_f("下载进度: " + totalRead +  "/" + downloadInfo.totalLength);
            }
        }
        logd_f("下载完成");
        if (raf != null) {
            raf.close();
        }
    }

    private synchronized String generateSplitRangeHeader(DownloadSegment segment) {

        // 表示头500个字节：bytes=0-499
        // 第二个500字节：bytes=500-999
        // 最后500个字节：bytes=-500
        // 500字节以后的范围：bytes=500-

        //  startPos-endPos; endPos = 下一个startPos - 1
        // 分段下载，开始和结束的范围
        long startPos = segment.getStartPos();
        long endPos;
        // The last segment ends at the total length, and the others end one buffer further on.
        // Example with totalLength 120000: index 0 gives bytes=0-51199, and the last index, 2,
        // gives bytes=102400-119999.
        if (segment.getIndex() == segments.length - 1) {
            endPos = downloadInfo.totalLength;
        } else {
            endPos = startPos + DECRYPT_BUFFER_SIZE; // 右开区间，[startPos, endPos)
        }

        // HTTP byte ranges are inclusive, so the exclusive end is reduced by one.
        endPos -= 1;
        // bytes=0-499
        return "bytes=" + startPos + "-" + endPos;
    }


    /**
     * Parses the total after the last slash of a Content-Range value; for example, "bytes
     * 0-99/12345" gives 12345. A tail that does not parse, such as "*", yields -1.
     */
    private long getRangeEnd(String contentRange) {
        int end = contentRange.lastIndexOf('/') + 1;
        long totalLength = -1;
        try {
            totalLength = Long.parseLong(contentRange.substring(end));
        } catch (Exception ignore) {
        }
        return totalLength;
    }

    /**
     * Runs on the run thread after the probe. When ranges are supported, it downloads the segments
     * one after another in array order; each call skips segments already in progress or done and
     * stops acting once terminate clears isRunning. An IOException from the full download is only
     * printed, and no listener is told.
     */
    private void launchDownload() {
        if (!isReady) {
            return;
        }
        if (downloadInfo.supportSplit) {
            if (isSegmentsEnable()) {
                for (DownloadSegment segment : segments) {
                    startSegmentDownload(segment);
                }
            }
        } else {
            loge("理论上不能走这个分支, 不支持断点续传: " + params.getPlayUrl());
            try {
                fullDownload();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void logd(String log) {
        Logger.d(TAG, log);
    }
    private void logd_f(String log) {
        Logger.d(TAG, log, true);
    }

    private void loge(String log) {
        Logger.e(TAG, log, true);
    }

    /**
     * Opens the target file for writing at startPos, first creating any missing parent directories
     * and the file itself. Each call returns a new handle that the caller must close. A null
     * result means the directory or file could not be created or the file could not be opened.
     */
    @Nullable
    private synchronized RandomAccessFile prepareDownloadFile(long startPos) {
        RandomAccessFile raf = null;
        try {
            boolean hasDir = true;
            String finalFilePath = params.getFilePath();
            // The parent directory is everything up to and including the last '/'.
            String dirPath = finalFilePath.substring(0, finalFilePath.lastIndexOf('/') + 1);
            File dir = new File(dirPath);
            if (!dir.exists()) {
                hasDir = dir.mkdirs();
            }
            File file = new File(finalFilePath);
            // If the file already exists, whether it is usable falls back to whether the directory
            // step succeeded.
            boolean hasFile = hasDir;
            if (!file.exists()) {
                hasFile = file.createNewFile();
            }

            if (hasFile) {
                raf = new RandomAccessFile(file, "rw");
                raf.seek(startPos);
                // Preallocates the file to the full length, so segments that finish out of order
                // can each write at their own offset.
                raf.setLength(downloadInfo.totalLength);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return raf;
    }

    /**
     * 准备 and 分析
     */
    private void prepareDownloadInfo() throws IOException {
        // Probes with a plain GET and no Range header. An Accept-Ranges value of "bytes", in any
        // case, turns on segmented download. The total comes from the Content-Range tail, or else
        // from the body's content length, and the body is closed unread. If neither gives a
        // positive length, isReady stays false, but onDownloadReady is still called, with null
        // segments on a first run.
        logd_f("准备 downloadInfo ");
        downloadInfo = new DownloadInfo();
        Request request = new Request.Builder().url(Objects.requireNonNull(params.getPlayUrl())).get().build();

        Response response = client.newCall(request).execute();
        String acceptRanges = response.header("Accept-Ranges");
        if ("bytes".equalsIgnoreCase(acceptRanges)) {
            logd_f("支持断点续传");
            downloadInfo.supportSplit = true;
        } else {
            downloadInfo.supportSplit = false;
        }

        String contentRange = response.header("Content-Range");
        if (contentRange != null) {
            downloadInfo.totalLength = getRangeEnd(contentRange);
        } else {
            ResponseBody body = response.body();
            if (body != null) {
                downloadInfo.totalLength = body.contentLength();
            }
        }
        response.close();

        splitSegments(downloadInfo.totalLength);

        if (this.downloadListener != null) {
            this.downloadListener.onDownloadReady(downloadInfo, segments);
        }
    }

    /**
     * Reads the whole segment body into one 50 KB buffer, decrypts those bytes as a single unit
     * with a key built from the params' did and cid, and writes them at the handle's current
     * offset. A body longer than the buffer fails with IOException, so decrypted mode relies on
     * each range being at most one segment long.
     */
    private long writeDecryptToFile(InputStream is, RandomAccessFile raf, DownloadParams rcParams) throws IOException {

        byte[] bufferArrPost = new byte[DECRYPT_BUFFER_SIZE];
        byte[] bufferArr = new byte[BUFFER_SIZE];
        int len;
        int totalRead = 0;
        long totalLength = 0;  // 代码块的总长度

        // 从网络中读取加密内容
        while ((len = is.read(bufferArr, 0, BUFFER_SIZE)) > 0) {
            if (len > bufferArrPost.length - totalRead) {
                throw new IOException("Segment data exceeds buffer size");
            }
            System.arraycopy(bufferArr, 0, bufferArrPost, totalRead, len);
            totalRead += len;
        }

        byte[] decryptedData = Rc4Util.decrypt(bufferArrPost, 0, totalRead,
            Rc4Util.generateKey(rcParams.getDid(), rcParams.getCid()));
        raf.write(decryptedData, 0, totalRead);
        totalLength += totalRead;

        return totalLength;
    }

    /**
     * Copies the body straight to the handle in 20 KB chunks and returns the number of bytes
     * written.
     */
    private long writeNormalToFile(InputStream is, RandomAccessFile raf) throws IOException {
        byte[] bufferArr = new byte[BUFFER_SIZE];
        int len;

        long totalLength = 0;  // 代码块的总长度

        while ((len = is.read(bufferArr, 0, BUFFER_SIZE)) > 0) {
            totalLength += len;
            raf.write(bufferArr, 0, len);
        }
        return totalLength;
    }

    /**
     * Opens a fresh handle positioned at the segment's start and writes the body decrypted or
     * plain, as params decide. It then records the written length and marks the segment done
     * before closing the handle.
     */
    private void writeSegmentToFile(DownloadSegment segment, InputStream is) throws IOException {
        RandomAccessFile raf = prepareDownloadFile(segment.getStartPos());
        if (raf == null) {
            throw new IOException("Create RandomAccessFile Failure");
        }
        long totalLength = 0;
        if (params.isNeedDecrypt()) {
            totalLength = writeDecryptToFile(is, raf, params);
        } else {
            totalLength = writeNormalToFile(is, raf);
        }

        segment.setLength(totalLength);
        segment.setState(2); // 下载完成

        logd("正在写第" + segment.getIndex() + "块 " + "长度:" + segment.getLength() + " startPos:" + segment.getStartPos());
        raf.close();
    }

    /**
     * True only when segments exist and every one is in state 2; a missing or empty array counts
     * as unfinished.
     */
    public boolean isDownloadFinish() {
        boolean finish = false;
        if (segments != null && segments.length > 0) {
            finish = true;
            for (DownloadSegment segment : segments) {
                if (segment.getState() != 2) {
                    return false;
                }
            }
        }
        return finish;
    }

    boolean isSegmentsEnable() {
        return segments != null && segments.length > 0;
    }

    @Override
    public void run() {
        // isRunning must be set before launchDownload, because startSegmentDownload ignores calls
        // while it is false. An IOException from the probe is only printed, so the listener hears
        // nothing.
        super.run();
        try {
            isRunning = true;
            prepareDownloadInfo();
            launchDownload();
            logd_f(downloadInfo.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Ceiling division into 50 KB segments with consecutive start offsets, so the last segment may
     * be shorter. Example: 120000 bytes gives 2 full blocks and a remainder of 17600, so 3
     * segments starting at 0, 51200 and 102400. A length of 0 or less leaves segments and isReady
     * unchanged.
     */
    void splitSegments(long totalLength) {
        if (totalLength <= 0) {
            loge("总长度获取失败 !");
        } else {
            // 根据 blocksize 来算一共有多少块, 本质是平均划分
            long numInBlock = totalLength / DECRYPT_BUFFER_SIZE;
            if (totalLength % DECRYPT_BUFFER_SIZE > 0) {
                numInBlock++;
            }
            logd_f("总下载块的个数为: " + numInBlock + " 总长度: " + totalLength);
            // 按照此数量分割
            segments = new DownloadSegment[(int) numInBlock];
            for (long i = 0; i < segments.length; i++) {
                segments[(int) i] = new DownloadSegment();
                segments[(int) i].setStartPos(i * DECRYPT_BUFFER_SIZE);
                segments[(int) i].setIndex((int) i);
            }
            isReady = true;
        }

    }

    /**
     * Queues a separate ReaderNetTask that downloads the segments from index to the end, in order,
     * and returns at once. The task ignores an index out of range and skips segments in progress
     * or finished, so calling this again retries segments left in state 3.
     */
    public void startDownloadByIndex(final int index) {

        // 检查 index 是否合格
        if (!isSegmentsEnable()) {
            return;
        }
        // 要回切到分离任务的线程
        ReaderTaskHandler.getInstance().addTask(new ReaderNetTask() {
            @Override
            public void run() {
                super.run();

                // 验证是否合理
                if (index < 0 || index >= segments.length) {
                    return;
                }
                // 从 index - 后面下载
                for (int i = index; i < segments.length; i++) {
                    startSegmentDownload(segments[i]);
                }
            }
        });
    }

    /**
     * Downloads one segment synchronously on the calling thread. Segments in state 0 or 3 are
     * requested, and those in state 1 or 2 are skipped, so failed segments can be tried again.
     */
    public void startSegmentDownload(DownloadSegment segment) {
        if (segment == null || !isRunning) {
            return;
        }
        if (segment.getState() == 1
            || segment.getState() == 2) {
            // 当前块已经下载完成或者正在下载
            logd_f("当前块已经下载完成或正在下载: " + segment.getIndex());
            return;
        }
        logd("开始下载的代码块: " + "index=" + segment.getIndex() + " startPos=" + segment.getStartPos());
        String rangeHeader = generateSplitRangeHeader(segment);

        Response response = null;
        try {
            // Marked as in progress before the request, so passes that check this segment
            // afterwards skip it.
            segment.setState(1); // 正在下载

            Request request = new Request.Builder().url(Objects.requireNonNull(params.getPlayUrl()))
                .addHeader(RANGE, rangeHeader).get().build();

            response = client.newCall(request).execute();
            ResponseBody body = response.body();
            if (body != null) {
                InputStream inputStream = body.byteStream();
                writeSegmentToFile(segment, inputStream);
            } else {
                // A missing body marks the segment failed and returns early; the finally block
                // still closes the response.
                segment.setState(3); // 下载失败
                if (downloadListener != null) {
                    downloadListener.onSegmentFailed(segment, "body == null");
                }
                return;
            }
        } catch (IOException e) {
            segment.setState(3); // 下载失败
            if (downloadListener != null) {
                String msg = e.getMessage();
                if (msg == null) {
                    msg = "IOException";
                }
                downloadListener.onSegmentFailed(segment, msg);
            }

            e.printStackTrace();
            return;
        } finally {
            if (response != null) {
                response.close();
            }
        }
        // Reached only after a successful write. Completion is rechecked after every segment, so
        // onAllFinished fires from the call that finishes the last pending segment.
        if (downloadListener != null) {
            downloadListener.onSegmentFinished(segment);
        }
        if (isDownloadFinish()) {
            logd_f("成功下载所有代码块");
            if (downloadListener != null) {
                downloadListener.onAllFinished();
            }
        }
    }

    /**
     * Only blocks new segment requests; a segment whose body is already being read keeps going
     * until that body ends.
     */
    public void terminate() {
        this.isRunning = false;
    }

    /**
     * Callbacks are invoked directly on whichever thread is running the probe or the segment
     * download.
     */
    public interface DownloadListener {
        void onDownloadReady(DownloadInfo downloadInfo, DownloadSegment[] segments);

        void onSegmentFinished(DownloadSegment segment);

        void onAllFinished();

        void onSegmentFailed(@NonNull DownloadSegment segment, @NonNull String msg);
    }
}
