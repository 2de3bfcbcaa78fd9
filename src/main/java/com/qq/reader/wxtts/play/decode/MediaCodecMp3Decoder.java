/*
 * Decodes an in-memory compressed audio buffer to WAV bytes by writing it to a temporary file
 * under folderPath and running AudioCodec on that file synchronously. On failure the onError
 * callback deletes the file and throws a RuntimeException, which propagates out of decodeMp3.
 */
package com.qq.reader.wxtts.play.decode;

import android.os.SystemClock;

import com.com.yuewen.TLog;
import com.qq.reader.wxtts.util.Utils;

import java.io.File;

public class MediaCodecMp3Decoder implements IDataDecoder {


    public byte[] decodeMp3(String folderPath, byte[] data) throws Exception {
        // SystemClock.currentThreadTimeMillis measures this thread's CPU time, so the logged costs
        // leave out time spent blocked.
        long t1 = SystemClock.currentThreadTimeMillis();
        File temp = new File(folderPath + "/" + System.currentTimeMillis() + "." + data.length + "src");
        Utils.writeFile(data, temp);
        long t2 = SystemClock.currentThreadTimeMillis();
        TLog.debug("SAVE MP3 FILE:" + (t2 - t1));
        // Starts as the input bytes and is replaced when onDecoded delivers the WAV.
        final byte[][] result = new byte[1][1];
        result[0] = data;
        AudioCodec.decodeAudioFile(temp.getAbsolutePath(), new DecodeOverListener() {
            @Override
            public void onDecoded(byte[] wavBytes) {
                result[0] = wavBytes;
            }

            @Override
            public void onError() {
                temp.delete();
                throw new RuntimeException("decode fail");
            }
        });
        long t3 = SystemClock.currentThreadTimeMillis();
        temp.delete();
        TLog.debug("DECODE MP3 FILE:" + (t3 - t2));
        return result[0];
    }
}
