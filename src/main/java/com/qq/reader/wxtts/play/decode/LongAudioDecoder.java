/*
 * Incrementally decodes an audio track whose source file is still growing, handing each decoded
 * PCM chunk to the DecodeUpdateListener as it appears; only the first chunk is passed through
 * PCMHelper.toWav. start() runs decodeStream() once on an ExecutorHandler thread. Other threads
 * update downloadLength and dataEnd through the setters or call cancel(), and each of these
 * notifies the LongAudioCodec monitor so a waiting decode thread rechecks its state. Feeding
 * pauses while fewer than 100 KiB separate downloaded bytes from sample bytes already read, unless
 * dataEnd is set. At end of stream the codec and extractor are released and onDecodeEnd fires.
 */
package com.qq.reader.wxtts.play.decode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.qq.reader.wxtts.handler.ExecutorHandler;
import com.qq.reader.wxtts.libinterface.tencentcloudtts.offline.PCMHelper;
import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.util.AbsRunnable;

import java.nio.ByteBuffer;

public class LongAudioDecoder {
    private MediaCodec codec;
    private final MediaExtractor extractor;
    private final int trackIndex;
    private final DecodeUpdateListener listener;
    private final LongAudioCodec audioCodec;
    private final long totalLength;
    /**
     * Written by other threads through setDownloadLength and read by the decode thread, hence
     * volatile; dataEnd and cancelled below follow the same pattern.
     */
    private volatile long downloadLength;
    private volatile boolean dataEnd = false;
    private volatile boolean cancelled = false;
    /**
     * Defaults to 16; the constructor replaces it only with a value listed in WaveHeader.bitDepths
     * (8, 16 or 32).
     */
    private int bitDepth = 16;
    /**
     * Makes start() run decodeStream at most once per instance; cancel() also reads it to decide
     * whether to release the extractor itself.
     */
    private volatile boolean started = false;

    public LongAudioDecoder(long totalLength, int bitDepth, LongAudioCodec audioCodec, MediaExtractor mediaExtractor, int audioTrackIndex, DecodeUpdateListener listener) {
        this.totalLength = totalLength;
        if (WaveHeader.contains(WaveHeader.bitDepths, bitDepth)) {
            this.bitDepth = bitDepth;
        }
        this.audioCodec = audioCodec;
        extractor = mediaExtractor;
        trackIndex = audioTrackIndex;
        this.listener = listener;
    }

    /**
     * Compares downloaded bytes with sample bytes read so far. For example, downloadLength 500000
     * and decodedLength 420000 leave 80000, which is below 102400, so feeding pauses.
     */
    private boolean isDataInsufficient(int decodedLength) {
        return downloadLength - decodedLength < 100 * 1024;
    }

    private void releaseResources() {
        stopCodec();
        try {
            if (null != extractor) {
                extractor.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopCodec() {
        // The field is cleared before stopping, so later calls find null and do nothing. Stop and
        // release sit in separate try blocks, so release still runs if stop throws.
        MediaCodec tempCodec = codec;
        codec = null;
        if (null != tempCodec) {
            try {
                tempCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                tempCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Body of the decode thread. It is structured like AudioDecoder.decode but hands on each
     * output chunk as it comes and pauses input while data is short.
     */
    private void decodeStream() {
        try {
            MediaFormat mediaFormat = extractor.getTrackFormat(trackIndex);
            String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
            codec = MediaCodec.createDecoderByType(mimeType);
            codec.configure(mediaFormat, null, null, 0);
            codec.start();
            ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo outBufferInfo = new MediaCodec.BufferInfo();

            // start decoding
            final long kTimeOutUs = 0;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean sawOutputEOS = false;
            Integer mSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            Integer mChannelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            boolean hasConvertedWav = false;
            // Sum of sample sizes read from the extractor; isDataInsufficient compares it with
            // downloadLength.
            int decodedLength = 0;
            while (!sawOutputEOS && !cancelled) {
                if (!cancelled) {
                    for (int i = 0; i < codecInputBuffers.length; i++) {
                        // Checked before each input buffer is filled; while the margin is short
                        // and more data is still expected, input stops for this round.
                        if (isDataInsufficient(decodedLength) && !dataEnd) {
                            Log.debug("LongAudioDecoder", "DATA_NOT_ENOUGH " +
                                    ":decodedLength " + decodedLength + " downloadLength:" + downloadLength + " isDataEnd" + dataEnd + " totalLength=" + totalLength);
                            synchronized (audioCodec) {
                                try {
                                    long st = System.currentTimeMillis();
                                    // Rechecked under the lock. The setters write their volatile
                                    // field before notifying on the same monitor, so an update
                                    // that lands after the outer check is either seen here or
                                    // wakes the wait.
                                    if (!cancelled && isDataInsufficient(decodedLength) && !dataEnd) {
                                        // Waits at most 1060 * 1000 ms, about 17.7 minutes, and
                                        // ends early on any notify from the setters or cancel().
                                        audioCodec.wait(1060 * 1000);
                                    }
                                    if (cancelled) {
                                        break;
                                    }
                                    // When the wait lasted more than 60 * 1000 * 16 = 960000 ms,
                                    // as a full 1060000 ms timeout does, the data is treated as
                                    // complete, so the remaining samples run through to end of
                                    // stream.
                                    if (System.currentTimeMillis() - st > 60 * 1000 * 16) {
                                        setDataEnd(true);
                                    }
                                    // Every path out of the pause leaves the input loop, so
                                    // pending output is drained before input is checked again.
                                    break;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    break;
                                }

                            }
                        }
                        int inputBufIndex = codec.dequeueInputBuffer(kTimeOutUs);
                        if (inputBufIndex >= 0) {
                            ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
                            dstBuf.clear();
                            int sampleSize = extractor.readSampleData(dstBuf, 0 /* offset */);
                            if (sampleSize < 0) {
                                // With dataEnd set, an empty read marks the real end, and the
                                // buffer is queued with END_OF_STREAM.
                                if (dataEnd) {
                                    Log.debug("LongAudioDecoder", "往解码器写入数据，数据不足：" + outBufferInfo.presentationTimeUs + " decodedLength=" + decodedLength + " totalLength=" + totalLength);
                                    codec.queueInputBuffer(inputBufIndex, 0, 0, kTimeOutUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                } else {
                                    // More data may still arrive: the slot goes back to the codec
                                    // as an empty buffer without the end flag, and decoding
                                    // continues.
                                    codec.queueInputBuffer(inputBufIndex, 0, 0, 0, 0);
                                }
                            } else {
                                decodedLength += sampleSize;
                                outBufferInfo.offset = 0;
                                outBufferInfo.size = sampleSize;
                                // Unlike AudioDecoder, the SYNC_FRAME flag is also passed to
                                // queueInputBuffer.
                                outBufferInfo.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
                                long presentationTimeUs = extractor.getSampleTime();
                                outBufferInfo.presentationTimeUs = presentationTimeUs;
                                codec.queueInputBuffer(inputBufIndex, outBufferInfo.offset, sampleSize, presentationTimeUs, MediaCodec.BUFFER_FLAG_SYNC_FRAME);
                                extractor.advance();
                            }
                        }
                        if (cancelled) {
                            break;
                        }
                    }
                } else {
                    break;
                }
                boolean outputDone = false;
                // Draining stops as soon as cancelled is seen.
                while (!outputDone && !cancelled) {
                    int resIndex = codec.dequeueOutputBuffer(info, kTimeOutUs);
                    if (resIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        outputDone = true;
                    } else if (resIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        codecOutputBuffers = codec.getOutputBuffers();
                    } else if (resIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        codec.getOutputFormat();
                    } else if (resIndex < 0) {
                        // other negative status codes are ignored
                    } else {
                        ByteBuffer outputBuffer;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            outputBuffer = codec.getOutputBuffer(resIndex);
                        } else {
                            outputBuffer = codecOutputBuffers[resIndex];
                        }
                        byte[] ret = new byte[info.size];
                        outputBuffer.get(ret);
                        outputBuffer.clear();

                        // Only the first chunk is wrapped by PCMHelper.toWav, using the track's
                        // channel count, sample rate and bitDepth; later chunks reach the listener
                        // as decoded.
                        if (!hasConvertedWav) {
                            hasConvertedWav = true;
                            ret = PCMHelper.toWav(ret, mChannelCount, mSampleRate, bitDepth);
                        }
                        if (null != listener) {
                            // Called on the decode thread before the output buffer is returned to
                            // the codec, so a slow listener delays decoding.
                            listener.onDataDecoded(ret, audioCodec);
                        }

                        codec.releaseOutputBuffer(resIndex, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputDone = true;
                            sawOutputEOS = true;
                            // Releases the codec and extractor right away; the outer loop then
                            // ends and onDecodeEnd follows.
                            releaseResources();
                        }
                    }
                }
            }
            // A cancelled decode ends quietly, with neither onDecodeEnd nor onDecodeFailed.
            if (cancelled) {
                releaseResources();
                return;
            }
            if (null != listener) {
                Log.debug("LongAudioDecoder", "DECODE END :decodedLength " + decodedLength + " downloadLength:" + downloadLength + " isDataEnd" + dataEnd + " totalLength=" + totalLength);
                listener.onDecodeEnd(audioCodec);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.error("LongAudioDecoder", " 解码发生IO 问题:" + e.getLocalizedMessage());
            // LongAudioCodec releases the extractor right after cancel(), so a cancelled decode
            // may throw here; it ends without onDecodeFailed.
            if (null != listener && !cancelled) {
                listener.onDecodeFailed(audioCodec, e.getMessage());
            }
            releaseResources();
        }

    }

    /**
     * Writes the flag before notifying, so a waiting decode thread wakes and sees it. The decode
     * thread itself also calls this after an overlong wait.
     */
    public void setDataEnd(boolean end) {
        dataEnd = end;
        synchronized (audioCodec) {
            audioCodec.notifyAll();
        }
        Log.debug("LongAudioDecoder", "set DataEnd " +
                "downloadLength:" + downloadLength + " isDataEnd" + dataEnd + " totalLength=" + totalLength);
    }

    /**
     * Called as the file grows; each call wakes a waiting decode thread to recheck the 100 KiB
     * margin.
     */
    public void setDownloadLength(long currentDownloadLength) {
        downloadLength = currentDownloadLength;
        synchronized (audioCodec) {
            audioCodec.notifyAll();
        }
    }

    /**
     * Returns right after submitting the task; later calls are ignored, even after the decode has
     * finished.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void start() {
        if (started) {
            return;
        }
        started = true;
        ExecutorHandler.getInstance().submit(new AbsRunnable() {
            @Override
            public void runTask() {
                decodeStream();
            }
        });
    }

    /**
     * Marks the decoder cancelled, then wakes a decode thread that is blocked waiting for more
     * data. A started decode thread releases the extractor itself; otherwise it is released here.
     */
    void cancel() {
        cancelled = true;
        synchronized (audioCodec) {
            audioCodec.notifyAll();
        }
        if (!started && null != extractor) {
            extractor.release();
        }
    }
}
