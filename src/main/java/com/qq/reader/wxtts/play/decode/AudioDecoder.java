/*
 * Decodes the selected extractor track to raw PCM with a MediaCodec, collects every output chunk
 * in memory, and passes the result as WAV bytes to DecodeOverListener.onDecoded. decode() runs
 * synchronously. Each round offers samples to every free input buffer without blocking, then
 * drains outputs until the codec has none ready or signals end of stream. The extractor and codec
 * are released on the end-of-stream path; otherwise the finally block releases them, and the
 * released flag keeps it from releasing them a second time.
 */
package com.qq.reader.wxtts.play.decode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.qq.reader.wxtts.libinterface.tencentcloudtts.offline.PCMHelper;
import com.qq.reader.wxtts.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioDecoder {
    private static final String TAG = "AudioDecoder";

    private final MediaExtractor extractor;
    private final int trackIndex;
    private final DecodeOverListener listener;

    public AudioDecoder(MediaExtractor mediaExtractor, int audioTrackIndex, DecodeOverListener listener) {
        this.extractor = mediaExtractor;
        trackIndex = audioTrackIndex;
        this.listener = listener;
    }

    /**
     * Blocks until the whole track is decoded. On success onDecoded receives the complete WAV; an
     * IOException, such as one from createDecoderByType, leads to onError instead.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void decode() {
        MediaCodec codec = null;
        boolean released = false;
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
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Rate and channel count come from the input track format, not from the output format
            // the codec reports later, and are used for the WAV wrapping.
            Integer mSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            Integer mChannelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            while (!sawOutputEOS) {
                for (int i = 0; i < codecInputBuffers.length; i++) {
                    // With a zero timeout dequeueInputBuffer returns -1 at once when no buffer is
                    // free, so this loop never blocks; it makes one attempt per input buffer each
                    // round.
                    int inputBufIndex = codec.dequeueInputBuffer(kTimeOutUs);
                    if (inputBufIndex >= 0) {
                        ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
                        dstBuf.clear();
                        int sampleSize = extractor.readSampleData(dstBuf, 0 /* offset */);
                        if (sampleSize < 0) {
                            // No more samples: an empty buffer flagged END_OF_STREAM makes the
                            // codec flush, and the output that later carries the same flag ends
                            // the outer loop.
                            codec.queueInputBuffer(inputBufIndex, 0, 0, kTimeOutUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            // outBufferInfo only holds the values passed to queueInputBuffer; its
                            // KEY_FRAME flag is not forwarded, because the call passes 0 as flags.
                            outBufferInfo.offset = 0;
                            outBufferInfo.size = sampleSize;
                            outBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                            long presentationTimeUs = extractor.getSampleTime();
                            outBufferInfo.presentationTimeUs = presentationTimeUs;
                            codec.queueInputBuffer(inputBufIndex, outBufferInfo.offset, sampleSize, presentationTimeUs, 0 /*flags*/);
                            // Advancing after queueing moves the extractor to the next sample;
                            // without it the same sample would be read again.
                            extractor.advance();
                        }
                    }
                }

                boolean outputDone = false;
                while (!outputDone) {
                    int resIndex = codec.dequeueOutputBuffer(info, kTimeOutUs);
                    // No output is ready yet: leave the drain loop and go back to feeding input.
                    if (resIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        outputDone = true;
                    } else if (resIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // Only used before Lollipop, where outputs are read from this array by
                        // index.
                        codecOutputBuffers = codec.getOutputBuffers();
                    } else if (resIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The new format is fetched and discarded; rate and channels stay as read
                        // from the track.
                        codec.getOutputFormat();
                    } else if (resIndex < 0) {
                        Log.debug(TAG, "没有空闲的解码结果：" + resIndex);
                    } else {
                        ByteBuffer outputBuffer;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            outputBuffer = codec.getOutputBuffer(resIndex);
                        } else {
                            outputBuffer = codecOutputBuffers[resIndex];
                        }

                        // Copies info.size bytes. The buffer must go back through
                        // releaseOutputBuffer before the codec can reuse that slot.
                        byte[] ret = new byte[info.size];
                        outputBuffer.get(ret);
                        outputBuffer.clear();
                        outputStream.write(ret);
                        outputStream.flush();

                        codec.releaseOutputBuffer(resIndex, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputDone = true;
                            sawOutputEOS = true;
                            // End of stream: everything is released here and released is set, so
                            // the finally block skips it.
                            extractor.release();
                            codec.stop();
                            codec.release();
                            released = true;
                        }
                    }
                }
            }
            byte[] rawData = outputStream.toByteArray();
            outputStream.close();
            // Bit depth is fixed at 16 for the WAV wrapping.
            byte[] wavBytes = PCMHelper.toWav(rawData, mChannelCount, mSampleRate, 16);
            if (null != listener) {
                listener.onDecoded(wavBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.error(TAG, " 解码发生IO 问题:" + e.getLocalizedMessage());
            if (null != listener) {
                listener.onError();
            }
        } finally {
            // Reached after an exception or any path that did not see end of stream; here the
            // codec is released without stop().
            if (!released) {
                extractor.release();
                if (codec != null) {
                    codec.release();
                }
            }
        }

    }
}
