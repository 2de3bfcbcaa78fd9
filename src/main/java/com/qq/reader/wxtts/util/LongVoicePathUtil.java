/*
 * Builds file names and folders for long-form voice audio under a voice directory that the caller
 * supplies, creating each folder when it is missing. Downloads go under long/download, optionally
 * inside a per-day subfolder named with the yy-MM-dd pattern. Playback temp files go under
 * long/playtemp.
 */
package com.qq.reader.wxtts.util;

import androidx.annotation.NonNull;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LongVoicePathUtil {

    public static String downloadDir = "long/download/";

    public static String dateDir = new SimpleDateFormat("yy-MM-dd").format(new Date());

    @NonNull
    public static String tempFileName(String chapterId, String materialId) {
        // The name is built only from the current epoch milliseconds plus .temp.mp3. The chapter
        // and material ids play no part in it.
        return System.currentTimeMillis() + ".temp.mp3";
    }

    @NonNull
    public static String preloadFileName(String chapterId, String materialId) {
        // For example, chapter 12 with material 7 gives 12_7.preload.
        return chapterId + "_" + materialId + ".preload";
    }

    @NonNull
    public static File getPlayTempDir(File voiceDir) {
        File dir = new File(voiceDir, "long/playtemp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getDownloadDir(File voiceDir) {

        File dir = new File(voiceDir, downloadDir);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    @NonNull
    public static File getDateDownloadDir(File voiceDir) {
        // dateDir is recomputed on every call, so a session that runs past midnight switches to
        // the new day's folder. The value set when the class loads only matters to code that reads
        // the field before the first call.
        dateDir = new SimpleDateFormat("yy-MM-dd").format(new Date());
        File dir = new File(getDownloadDir(voiceDir),dateDir);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

}
