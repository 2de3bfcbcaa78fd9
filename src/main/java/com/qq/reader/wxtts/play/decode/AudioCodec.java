/*
 * Opens an audio file path with MediaExtractor, selects its first track whose MIME type starts
 * with "audio/", and hands the extractor to AudioDecoder. AudioDecoder decodes synchronously on
 * the calling thread and reports through the DecodeOverListener. When no audio track exists, or
 * setDataSource throws IOException, the extractor is released here and onError is called. Once
 * AudioDecoder runs, it is responsible for releasing the extractor.
 */
package com.qq.reader.wxtts.play.decode;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.com.yuewen.TLog;

import java.io.IOException;

public class AudioCodec {


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void decodeAudioFile(String audioFilePath, DecodeOverListener listener) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(audioFilePath);
            boolean hasAudio = false;
            int audioTrackIndex = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat mediaFormat = extractor.getTrackFormat(i);
                String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
                // Only the first matching track is used; any later audio tracks are ignored.
                if (mimeType.startsWith("audio/")) {
                    hasAudio = true;
                    audioTrackIndex = i;
                    break;
                }
            }
            if (hasAudio) {
                // Selecting the track makes readSampleData return samples from this track only.
                extractor.selectTrack(audioTrackIndex);
                AudioDecoder audioDecoder = new AudioDecoder(extractor, audioTrackIndex, listener);
                audioDecoder.decode();
            } else {
                TLog.error("音频文件没有音频音轨");
                extractor.release();
                if (null != listener) {
                    listener.onError();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            TLog.error("解码失败" + e.getLocalizedMessage());
            extractor.release();
            if (null != listener) {
                listener.onError();
            }
        }

    }


}
