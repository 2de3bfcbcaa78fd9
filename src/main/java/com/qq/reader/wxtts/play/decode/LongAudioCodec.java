/*
 * Decodes an audio file that is still being written, given as a FileDescriptor, by creating a
 * MediaExtractor and a LongAudioDecoder for its first audio track. Download progress and
 * end-of-data are stored here and forwarded to the current decoder, so values set before start()
 * reach a decoder created later. The instance is also the monitor LongAudioDecoder waits and
 * notifies on, so any other code synchronizing on it shares that lock. start() can be called again
 * to rebuild the extractor and decoder; release() cancels the decoder and frees the extractor.
 */
package com.qq.reader.wxtts.play.decode;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.qq.reader.wxtts.log.Log;

import java.io.FileDescriptor;

public class LongAudioCodec {
    private final FileDescriptor fileDescriptor;
    private LongAudioDecoder decoder;
    private MediaExtractor extractor;
    private final DecodeUpdateListener listener;
    /**
     * Passed to the decoder, which only logs it.
     */
    private long totalLength = 0;
    private final int bitDepth;
    private boolean dataEnd;
    private long downloadLength;

    public LongAudioCodec(FileDescriptor fileDescriptor, long dataLength, int bitDepth, DecodeUpdateListener listener) {
        this.fileDescriptor = fileDescriptor;
        totalLength = dataLength;
        this.bitDepth = bitDepth;
        this.listener = listener;
    }

    public void setDataEnd(boolean dataEnd) {
        this.dataEnd = dataEnd;
        if (null != decoder) {
            decoder.setDataEnd(dataEnd);
        }
    }

    /**
     * Stored and forwarded, so a decoder created later by start() begins at the last length set.
     */
    public void setDownloadLength(long currentDownloadLength) {
        this.downloadLength = currentDownloadLength;
        if (null != decoder) {
            decoder.setDownloadLength(currentDownloadLength);
        }
    }

    public void start() {
        // Cancels any previous decoder and releases its extractor before building new ones.
        release();
        extractor = new MediaExtractor();
        // Single-element arrays hold the search result; both keep their defaults when no track's
        // MIME type starts with "audio/".
        final int[] audioTrackIndex = {-1};
        final boolean[] hasAudio = {false};
        try {
            extractor.setDataSource(fileDescriptor);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat mediaFormat = extractor.getTrackFormat(i);
                String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mimeType.startsWith("audio/")) {
                    hasAudio[0] = true;
                    audioTrackIndex[0] = i;
                    break;
                }
            }
            if (hasAudio[0]) {
                extractor.selectTrack(audioTrackIndex[0]);
                decoder = new LongAudioDecoder(totalLength, bitDepth, this, extractor, audioTrackIndex[0], listener);
                // Stored state is pushed before start(), so the decode thread's first data check
                // already sees it.
                decoder.setDataEnd(dataEnd);
                decoder.setDownloadLength(downloadLength);
                decoder.start();
            } else {
                Log.error("LongAudioCodec", "音频文件没有音频音轨");
                if (null != listener) {
                    listener.onDecodeFailed(this, "no_track");
                }
                // The decoder field may still hold an earlier, already cancelled decoder;
                // release() cancels it again and releases this new extractor.
                release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.error("LongAudioCodec", "解码失败" + e.getLocalizedMessage());
            if (null != listener) {
                listener.onDecodeFailed(this, e.getMessage());
            }
            release();
        }

    }


    /**
     * Fields are not cleared, so a repeated release() calls cancel() and extractor.release() again
     * on the same objects.
     */
    public void release() {
        if (null != decoder) {
            decoder.cancel();
        }
        if (null != extractor) {
            extractor.release();
        }

    }
}
