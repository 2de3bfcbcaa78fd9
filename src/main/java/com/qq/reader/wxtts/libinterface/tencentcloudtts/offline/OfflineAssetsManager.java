/*
 * Checks that an offline voice's resource files and the native library folder are in place, and
 * picks the voice description for a voice type. checkAssets returns true as soon as one resource
 * is missing or empty, and false only when every check passes. findVoice prefers a matching extra
 * voice registered under the language key and otherwise falls back to a built-in voice.
 */
package com.qq.reader.wxtts.libinterface.tencentcloudtts.offline;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.sdk.OfflineExtraVoiceType;
import com.qq.reader.wxtts.sdk.YWVoiceType;

import java.io.File;
import java.util.List;

public class OfflineAssetsManager {
    public static boolean checkAssets(Context context, String assetsDirPath, String soFileDirPath, SougouVoice voice) {
        String path;
        // The slash lets the voice's relative file names be joined directly; assetsDirPath must
        // not be null.
        if (!assetsDirPath.endsWith("/")) {
            assetsDirPath += "/";
        }
        // With the SougouVoice defaults, textFile and dictFile name the same file, so that file is
        // checked twice.
        path = assetsDirPath + voice.textFile;
        if (!isFileReady(path)) {
            Log.debug("OfflineAssetsManager", "textfile not exist:" + path);
            return true;
        }
        path = assetsDirPath + voice.backendFile;
        if (!isFileReady(path)) {
            Log.debug("OfflineAssetsManager", "acousticFile not exist:" + path);
            return true;
        }

        path = assetsDirPath + voice.engDictFile;
        if (!isFileReady(path)) {
            Log.debug("OfflineAssetsManager", "engDictFile not exist:" + path);
            return true;
        }

        path = assetsDirPath + voice.dictFile;
        if (!isFileReady(path)) {
            return true;
        }

        // A null or empty library folder falls back to the app's native library directory.
        if (TextUtils.isEmpty(soFileDirPath)) {
            soFileDirPath = context.getApplicationInfo().nativeLibraryDir;
        }
        if (!soFileDirPath.endsWith("/")) {
            soFileDirPath += "/";
        }

        // Only the folder itself is checked, and it passes if it has at least one entry; no
        // particular library file is looked for.
        path = soFileDirPath;
        if (!isFileReady(path)) {
            Log.debug("OfflineAssetsManager", "soDir not exist:" + path);
            return true;
        }
        return false;
    }

    /**
     * A path is ready when it exists and is either a non-empty directory or a non-empty file; for
     * example, a zero-byte dict.dat fails, while a folder holding one file passes.
     */
    private static boolean isFileReady(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        } else if (file.isDirectory()) {
            if (file.listFiles() == null || file.listFiles().length == 0) {
                return false;
            }
        } else if (file.isFile() && file.length() == 0) {
            return false;
        }
        return true;
    }


    public static SougouVoice findVoice(String langVoiceKey, int voiceType) {
        List<OfflineExtraVoiceType> offlineExtraVoiceTypes = YWVoiceType.getOfflineExtraVoiceTypes(langVoiceKey);
        if (offlineExtraVoiceTypes != null && offlineExtraVoiceTypes.size() > 0) {
            for (OfflineExtraVoiceType voiceType1 : offlineExtraVoiceTypes) {
                // The first extra type whose type equals voiceType wins. Its voice name replaces
                // the Amu backend file and its rate replaces the speed, while the text and
                // dictionary paths keep the SougouVoice defaults.
                if (voiceType1.type == voiceType) {
                    SougouVoiceEx yaxinVoice = new SougouVoiceEx();
                    yaxinVoice.type = voiceType1.type;
                    yaxinVoice.backendFile = voiceType1.getVoiceName();
                    yaxinVoice.speed = voiceType1.getRate();
                    Log.debug("OfflineAssetsManager", "find ex voice " + yaxinVoice + " " + langVoiceKey);
                    return yaxinVoice;
                }
            }
        }

        // Standard voice types get the Amu voice and every other type gets the Yaxin voice.
        int type = YWVoiceType.isStandardVoiceType(voiceType) ? -100 : -200;
        SougouVoice voice;
        switch (type) {
            case -100:
                voice = new SougouVoiceAmu();
                break;
            case -200:
                voice = new SougouVoiceYaxin();
                break;
            default:
                voice = new SougouVoiceAmu();
                break;
        }
        Log.debug("OfflineAssetsManager", "find inner default voice " + voice);
        return voice;
    }
}
