/*
 * Turns one long-audio sentence into a PCM file that can be played while it is still being
 * produced. requestMp3Data maps the sentence's start time to a byte offset in the server MP3,
 * prepares a temp MP3 sized to the remaining bytes and an empty PCM file, and builds a
 * LongAudioCodec that reads the MP3 through a file descriptor. resumeOrDownload then either copies
 * those bytes from a preloaded file or starts a ranged download that fills the MP3 and starts the
 * codec once enough data has arrived. Decoded chunks are appended to the PCM file and announced
 * through the callback, while failures set an error state and go through finishCurrent.
 * currentSentence is shared by these callbacks, isIdle and isCurrent, and running decides whether
 * errors are reported.
 */
package com.qq.reader.wxtts.request;

import android.content.Context;
import android.os.SystemClock;

import com.com.yuewen.TLog;
import com.com.yuewen.TtsLogReport;
import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.log.RdmEvent;
import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.parse.SentenceTimeInfo;
import com.qq.reader.wxtts.play.decode.DecodeUpdateListener;
import com.qq.reader.wxtts.play.decode.LongAudioCodec;
import com.qq.reader.wxtts.request.longaudio.AudioFileDownloader;
import com.qq.reader.wxtts.request.longaudio.ISplitFileDownloader;
import com.qq.reader.wxtts.sdk.InitParams;
import com.qq.reader.wxtts.util.LongVoicePathUtil;
import com.qq.reader.wxtts.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 长音频不支持倍速
 */
public class LongAudioSentenceRequest implements IVoiceRequest {

    /**
     * Receives ready and error events; release sets it to null, after which events are dropped.
     */
    private OnRequestCallBack callback;
    private InitParams initParams;
    private Context context;
    /**
     * Active downloaders keyed by URL; each is removed when it completes, stops or fails, and stop
     * and cancelDownloads stop and clear them all.
     */
    private final Map<String, ISplitFileDownloader> downloaders = new ConcurrentHashMap<>();
    /**
     * Codecs that were started; stop releases each of them.
     */
    private final List<LongAudioCodec> codecs = new CopyOnWriteArrayList<>();
    private int scene = 0;
    /**
     * Set by start, cleared by stop and release; finishCurrent reports errors only while it is
     * true.
     */
    private volatile boolean running = false;

    /**
     * 当前正在请求的句子
     */
    private volatile Sentence currentSentence = null;

    @Override
    public void setScene(int scene) {
        this.scene = scene;
    }

    private void resumeOrDownload(final long totalFileLength, final int decodeStart, final String downloadUrl, final File outputMp3File,
                                  final RandomAccessFile mp3FileWriter, final RandomAccessFile mp3FileRead, final long mp3FileTotalSize,
                                  final LongAudioCodec codec, File midFile) {
        // midFile holds the whole server file once its length reaches totalFileLength, so no
        // network is used in this branch.
        if (midFile.exists() && midFile.length() >= totalFileLength) {
            // 存在缓存
            try {
                // Only the download path writes through this handle, so it is closed here.
                mp3FileRead.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An IOException in the copy becomes an IllegalStateException that reaches the catch
            // in requestMp3Data, which sets state 1004. E.g. decodeStart 100000 and a 1000000-byte
            // midFile copy 900000 bytes, matching mp3FileTotalSize.
            copyFromOffset(midFile, outputMp3File, decodeStart);
            // All data is already present, so the codec is told the input is complete and its full
            // length before it starts.
            codec.setDataEnd(true);
            codec.setDownloadLength(mp3FileTotalSize);
            codec.start();
            codecs.add(codec);
        } else {
            // Both handles open the same file read-write. mp3FileRead receives the downloaded
            // bytes, mp3FileWriter is the codec's handle, and decodeStart is passed as both the
            // server offset and the local seek base.
            startDownloadAndDecode(totalFileLength, decodeStart, downloadUrl, mp3FileRead, decodeStart, mp3FileWriter, codec);
        }
    }

    /**
     * Copies from the byte offset to the end of midFile, replacing outputMp3File. An IOException
     * is logged and rethrown unchecked, so the caller does not go on with a partial copy.
     */
    private void copyFromOffset(File midFile, File outputMp3File, int offset) {
        long copyStart = SystemClock.elapsedRealtime();
        // copy文件
        RandomAccessFile randomAccessFile = null;
        FileOutputStream fileOutputStream = null;
        try {
            randomAccessFile = new RandomAccessFile(midFile, "r");
            randomAccessFile.skipBytes(offset);

            // Opening the stream truncates the output, so the file ends up holding exactly the
            // copied bytes instead of the length preallocated in requestMp3Data.
            fileOutputStream = new FileOutputStream(outputMp3File);
            // 1 MB chunks, each flushed after writing.
            byte[] buffer = new byte[1024 * 1024];
            int len;

            while ((len = randomAccessFile.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
                fileOutputStream.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.debug("copyTime", (SystemClock.elapsedRealtime() - copyStart) + "");
    }

    /**
     * Reports an error at most once per request: it acts only while a sentence is current and
     * running is set, and clears currentSentence first so later failure paths for the same request
     * do nothing. The passed sentence may be null when a caller read it from currentSentence.
     */
    private void finishCurrent(Sentence sentence) {
        if (currentSentence != null && running) {
            currentSentence = null;
            if (callback != null) {
                callback.onSentenceError(sentence);
            }
        }
    }

    /**
     * 下载+解码
     *
     * @param mp3FileTotalSize mp3数据总大小
     * @param offset           数据的开始位置
     * @param downloadUrl      下载链接
     * @param targetFileWriter 写入文件输入流
     * @param decodeStart      解码器可以读取文件的起始位置，0表示从文件最开始
     * @param inputFileRandom  解码时的读取文件句柄
     * @param codec            解码器
     */
    private void startDownloadAndDecode(final long mp3FileTotalSize, final long offset, final String downloadUrl, final RandomAccessFile targetFileWriter,
                                        final long decodeStart, final RandomAccessFile inputFileRandom, final LongAudioCodec codec) {
        Log.error("LongTts", "startDownloadMp3AndDecode=" + downloadUrl);
        // length receives the whole server file length from resumeOrDownload, not the remaining
        // byte count.
        ISplitFileDownloader.DownloadInfo downloadInfo = new ISplitFileDownloader.DownloadInfo();
        // 设置下载文件在服务器端的偏移位置
        downloadInfo.offset = offset;
        // 下载文件的长度
        downloadInfo.length = mp3FileTotalSize;
        // 下载的URL
        downloadInfo.url = downloadUrl;


        final long downloadStart = SystemClock.elapsedRealtime();
        // One-element array so the anonymous listener can flip the flag; decoding starts on the
        // first chunk that crosses the threshold below.
        final boolean[] isStartDecode = {false};
        downloadInfo.listener = new ISplitFileDownloader.IDownloadListener() {
            // Bytes received so far by this listener, passed to the codec as the downloaded
            // length.
            private long downloadTotalSize = 0;

            @Override
            public void onError(ISplitFileDownloader fileDownloader, String reason) {
                Log.error("LongTts", "Download-onFail=" + downloadUrl);

                if (TtsLogReport.getInstance().isEnable()) {
                    TtsLogReport.getInstance().report(RdmEvent.multiSpeakerDownloadMp3Event, reason, 0, TtsLogReport.paramsBuilder().setScene(scene).build(), false, 10);
                }

                // 下载失败
                downloaders.remove(downloadUrl);
                // Download failure marks the sentence 1001, reports it once, ends the codec's
                // input and releases the codec and both file handles.
                Sentence sentence = currentSentence;
                if (sentence != null) {
                    sentence.setState(1001);
                }

                finishCurrent(sentence);

                codec.setDataEnd(true);

                try {
                    inputFileRandom.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    targetFileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                codec.release();
            }

            @Override
            public void onData(byte[] buffer, long fileTotalSize, boolean isComplete, ISplitFileDownloader fileDownloader) {
                try {
                    // Data from a stopped downloader is ignored and its entry dropped.
                    if (fileDownloader.isStopped()) {
                        downloaders.remove(downloadUrl);
                        return;
                    }

                    downloadTotalSize += buffer.length;
                    // The completing call closes the writer and ends the codec input without
                    // writing its buffer; every earlier call writes its buffer.
                    if (isComplete) {
                        if (TtsLogReport.getInstance().isEnable()) {
                            TtsLogReport.getInstance().report(RdmEvent.multiSpeakerDownloadMp3Event, "", SystemClock.elapsedRealtime() - downloadStart, TtsLogReport.paramsBuilder().setScene(scene).build(), true, 10);
                        }

                        // 下载结束
                        downloaders.remove(downloadUrl);
                        codec.setDataEnd(true);
                        targetFileWriter.close();
                    } else {
                        // 保存mp3的数据到本地文件
                        targetFileWriter.seek(fileTotalSize - decodeStart);
                        // The seek above puts the chunk at fileTotalSize minus decodeStart, since
                        // the local file begins at server byte decodeStart; e.g. decodeStart
                        // 100000 and fileTotalSize 150000 write at local byte 50000.
                        targetFileWriter.write(buffer);
                        codec.setDownloadLength(downloadTotalSize);
                    }

                    // Wakes any thread waiting on the codec's monitor after new data or the end
                    // flag.
                    synchronized (codec) {
                        codec.notify();
                    }

                    // 已下载数据超过24秒的量或下载完成则开始解码
                    Sentence sentence = currentSentence;

                    // Bytes per second taken as bitRate / 8, or 60000 when no sentence is current;
                    // e.g. bitRate 128000 gives 16000.
                    int decodeNeedByteLength = 60000;
                    if (sentence != null) {
                        decodeNeedByteLength = sentence.getTimeInfo().getDataInfo().bitRate / 8;
                    }

                    // 4 × 6 = 24 seconds of data: at 16000 bytes per second the codec starts after
                    // more than 384000 bytes, or on completion for a shorter file.
                    if (!isStartDecode[0] && (downloadTotalSize > 4 * 6 * decodeNeedByteLength || isComplete)) {
                        try {
                            isStartDecode[0] = true;
                            codec.start();
                            codecs.add(codec);
                        } catch (Exception e) {
                            // A codec that fails to start is released and removed while the
                            // download goes on.
                            e.printStackTrace();
                            codec.release();
                            codecs.remove(codec);
                        }
                    }
                } catch (Exception e) {
                    // Any other failure while handling a chunk, such as a write error, stops the
                    // download and ends the request as a download failure (1001), like onError.
                    e.printStackTrace();
                    fileDownloader.stop();

                    Sentence sentence = currentSentence;
                    if (sentence != null) {
                        sentence.setState(1001);
                    }
                    finishCurrent(sentence);

                    codec.setDataEnd(true);
                    try {
                        targetFileWriter.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    try {
                        inputFileRandom.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    codec.release();
                    codecs.remove(codec);
                }
            }
        };
        AudioFileDownloader downloader = new AudioFileDownloader(context);
        downloader.setDownloadInfo(downloadInfo);
        downloader.startDownload();
        // Registered by URL so stop, cancelDownloads and the decode-failure path can reach it.
        downloaders.put(downloadUrl, downloader);
    }

    /**
     * Returns false on every path; results arrive only through the callback.
     */
    @Override
    public boolean requestMp3Data(Sentence sentence) {
        try {
            TLog.info("start requestMp3Data long mp3");
            if (sentence == null) {
                return false;
            }

            // 先加1
            sentence.incrementCount();

            // Set before any failure path so finishCurrent can report this sentence.
            currentSentence = sentence;
            final long decodeRequestStart = System.currentTimeMillis();

            // Start time, bitrate and audioLength are taken from the parent sentence.
            Sentence headSentence = sentence.getParent();
            SentenceTimeInfo.DataInfo headSentenceDataInfo = headSentence.getTimeInfo().getDataInfo();

            int voiceSampleRate = headSentenceDataInfo.audioLength;
            long sentenceTimeStart = Utils.calculateSentenceTime(headSentence);

            long totalFileLength = sentence.getTimeInfo().getDataInfo().audioSize;
            Utils.bytesForDuration(headSentenceDataInfo, sentenceTimeStart);
            long decodeStart = sentenceTimeStart / 1000 * headSentenceDataInfo.bitRate / 8;
            // Byte offset where playback starts, scaled by start time over audioLength; e.g.
            // totalFileLength 1000000, sentenceTimeStart 30000 and audioLength 300000 give 100000.
            final int decodeStartPosition = (int) ((float) totalFileLength * sentenceTimeStart / headSentenceDataInfo.audioLength);

            final String downloadUrl = sentence.getAudioUrl();

            // Per-day preload directory; midFile is looked up in it.
            File dateDownloadDir = LongVoicePathUtil.getDateDownloadDir(new File(initParams.getAppKey()));

            if (!dateDownloadDir.exists()) {
                dateDownloadDir.mkdirs();
            }

            File playTempDir = LongVoicePathUtil.getPlayTempDir(new File(initParams.getAppKey()));

            // 每次新解码都清空之前的解码文件
            Utils.deleteRecursive(playTempDir);

            // The play temp directory was just wiped, so it holds only this request's files.
            if (!playTempDir.exists()) {
                playTempDir.mkdirs();
            }

            // 下载mp3的缓存文件
            File outputMp3File = new File(playTempDir, LongVoicePathUtil.tempFileName(sentence.getBookId(), sentence.getChapterId()));
            // The temp MP3 starts empty for every request.
            if (outputMp3File.exists()) {
                outputMp3File.delete();
            }
            outputMp3File.createNewFile();

            // 解码pcm的文件路径
            File outputPcmFile = new File(playTempDir, outputMp3File.getName() + ".pcm");
            // The PCM file is recreated empty because decoded chunks are appended to it.
            if (!outputPcmFile.exists()) {
                outputPcmFile.createNewFile();
            } else {
                outputPcmFile.delete();
                outputPcmFile.createNewFile();
            }

            // Two read-write handles on the same temp MP3; the first becomes the codec's source
            // through its descriptor.
            final RandomAccessFile mp3FileWriterStream = new RandomAccessFile(outputMp3File, "rw");
            final RandomAccessFile mp3FileReadStream = new RandomAccessFile(outputMp3File, "rw");

            // Bytes from the start offset to the end of the file; with the numbers above 1000000 −
            // 100000 = 900000, and setLength preallocates that size.
            final long mp3FileTotalSize = totalFileLength - decodeStartPosition;
            mp3FileWriterStream.setLength(mp3FileTotalSize);

            final File finalOutputFile = outputPcmFile;

            DecodeUpdateListener listener = new DecodeUpdateListener() {
                @Override
                public void onDataDecoded(byte[] buffer, LongAudioCodec codec) {
                    // 追加写入pcm文件
                    try {
                        // Each chunk is appended and the sentence reported ready again with state
                        // 0, offset 2 and the PCM path; a failed write drops that chunk without
                        // setting an error state.
                        Utils.writeFileWithMode(buffer, finalOutputFile, true);

                        sentence.setState(0);
                        sentence.setOffset(2);
                        sentence.setTag(finalOutputFile.getAbsolutePath());
                        if (callback != null) {
                            callback.onSentenceReady(sentence);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDecodeFailed(LongAudioCodec codec, String reason) {
                    Log.error("LongTts", "decodeFail=" + downloadUrl);

                    if (TtsLogReport.getInstance().isEnable()) {
                        TtsLogReport.getInstance().report(RdmEvent.multiDecodeEvent, reason, 0, TtsLogReport.paramsBuilder().setScene(scene).build(), false, 10);
                    }

                    codec.release();
                    codecs.remove(codec);
                    sentence.setState(1004);

                    // Read before finishCurrent clears currentSentence, so the direct
                    // onSentenceError below fires only when finishCurrent did not report, never
                    // twice.
                    final boolean reported = currentSentence != null && running;
                    finishCurrent(sentence);

                    try {
                        mp3FileWriterStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        outputMp3File.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!reported && running && callback != null) {
                        callback.onSentenceError(sentence);
                    }
                    // Stops the download that feeds this codec, since its data can no longer be
                    // decoded.
                    ISplitFileDownloader fileDownloader = downloaders.get(downloadUrl);
                    if (fileDownloader != null) {
                        fileDownloader.stop();
                    }
                }

                @Override
                public void onDecodeEnd(LongAudioCodec codec) {
                    Log.error("LongTts", "decodeEnd=" + downloadUrl);
                    if (TtsLogReport.getInstance().isEnable()) {
                        TtsLogReport.getInstance().report(RdmEvent.multiDecodeEvent, "", System.currentTimeMillis() - decodeRequestStart, TtsLogReport.paramsBuilder().setScene(scene).build(), true, 10);
                    }

                    // Final ready event with state 1000 and offset 3, after which the request is
                    // idle.
                    sentence.setState(1000);
                    sentence.setOffset(3);
                    sentence.setTag(finalOutputFile.getAbsolutePath());
                    if (callback != null) {
                        callback.onSentenceReady(sentence);
                    }
                    currentSentence = null;
                    try {
                        // Only the PCM file remains after decoding; if closing fails, the codec is
                        // neither released nor removed.
                        mp3FileWriterStream.close();

                        // 先删除掉，之后通过pcm文件来判断是否存在
                        outputMp3File.delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    try {
                        codec.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    codecs.remove(codec);
                }
            };

            // Uses the same preloadFileName scheme as the preload listener's downloads.
            File midFile = new File(dateDownloadDir, LongVoicePathUtil.preloadFileName(sentence.getBookId(), sentence.getChapterId()));

            final LongAudioCodec codec = new LongAudioCodec(mp3FileWriterStream.getFD(), mp3FileTotalSize, sentence.getTimeInfo().getDataInfo().sampleBits, listener);

            resumeOrDownload(totalFileLength, decodeStartPosition, downloadUrl, outputMp3File,
                    mp3FileWriterStream, mp3FileReadStream, mp3FileTotalSize, codec, midFile);
        } catch (Exception e) {
            e.printStackTrace();
            // Setup failures, including a failed copy from the preload, mark 1004 and report
            // through finishCurrent.
            sentence.setState(1004);

            finishCurrent(sentence);

            return false;
        }

        return false;
    }


    @Override
    public boolean isIdle() {
        // Idle from the decode end or a reported error until the next requestMp3Data.
        return currentSentence == null;
    }

    @Override
    public boolean isCurrent(int sequence) {
        Sentence sentence = currentSentence;
        return sentence != null && sentence.getSequence() == sequence;
    }

    @Override
    public int getScene() {
        return this.scene;
    }

    @Override
    public void cancelDownloads() {
        for (Map.Entry<String, ISplitFileDownloader> entry : downloaders.entrySet()) {
            entry.getValue().stop();
        }
        downloaders.clear();
    }

    @Override
    public void init(Context context, InitParams params, OnRequestCallBack callback) {
        this.context = context;
        this.initParams = params;
        this.callback = callback;
    }

    @Override
    public void release() {
        // With the callback cleared and running false, later events are dropped.
        running = false;
        callback = null;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        // Stops every download and releases every started codec.
        running = false;
        for (Map.Entry<String, ISplitFileDownloader> entry : downloaders.entrySet()) {
            entry.getValue().stop();
        }
        downloaders.clear();
        for (LongAudioCodec codec : codecs) {
            codec.release();
        }
        running = false;
    }

    @Override
    public void setSpeed(int speed) {

    }
}
