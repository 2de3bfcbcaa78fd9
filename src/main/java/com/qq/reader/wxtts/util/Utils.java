/*
 * Stateless static helpers for the TTS code. They cover HMAC-SHA1 signing shown as uppercase hex,
 * writing byte arrays to files, and converting an audio duration into a PCM byte count. They also
 * estimate a playback time inside a sentence, delete files recursively or with retries, and build
 * log tags with a common prefix.
 */
package com.qq.reader.wxtts.util;

import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.parse.SentenceTimeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
    public static String hmacSha1Hex(String value, String key) {
        // Both strings are encoded with the platform default charset before signing. The 20-byte
        // SHA1 digest becomes 40 hex characters.
        return toHex(hmacSha1(value.getBytes(), key.getBytes()));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF keeps negative bytes positive, so byte -1 gives ff. A single digit
            // gets a leading 0 so each byte is exactly two characters, and the whole string is
            // uppercased at the end.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0").append(hex);
            } else {
                sb.append(hex);
            }
        }
        return sb.toString().toUpperCase();
    }

    public static byte[] hmacSha1(byte[] value, byte[] key) {
        byte[] result;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            result = mac.doFinal(value);
        } catch (GeneralSecurityException gse) {
            // If HmacSHA1 is unavailable or the key is rejected, the input bytes come back
            // unchanged instead of a digest.
            result = value;
        }
        return result;
    }

    public static void writeFile(byte[] bytes, File file) throws Exception {
        writeFileWithMode(bytes, file, false);
    }

    /**
     * Creates missing parent folders and the file itself, then either truncates or appends
     * depending on append. The stream is closed even when the write fails.
     */
    public static void writeFileWithMode(byte[] bytes, File file, boolean append) throws Exception {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream outputStream = new FileOutputStream(file, append);
        try {
            outputStream.write(bytes);
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    public static long bytesForDuration(SentenceTimeInfo.DataInfo dataInfo, long duration) {
        long sampleRate = dataInfo.sampleRate;
        long channel = dataInfo.channelCount;
        long bitDepth = dataInfo.sampleBits;
        // Bytes per second is sample rate times bits/8 times channels: 16000 Hz at 16 bits mono
        // gives 32000. A duration of 500 ms then gives 32000*500/1000 = 16000 bytes. Multiplying
        // before dividing by 1000 keeps sub-second precision.
        long bytesInSecond = (sampleRate * bitDepth / 8) * channel;
        return bytesInSecond * duration / 1000;
    }

    public static long calculateSentenceTime(Sentence sentence) {
        Integer startTime = sentence.getTimeInfo().getStartTime();
        Integer endTime = sentence.getTimeInfo().getEndTime();
        String aline = sentence.getContent();
        float length = aline.length();
        int index = sentence.getPreload();
        // Interpolates linearly by character position: start 1000, end 3000, 10 characters and
        // preload index 4 give 4/10*2000+1000 = 1800. An empty sentence returns its start time.
        if (length != 0.0f) {
            return (long)(((float)index / aline.length()) * ((float)(endTime - startTime)) + ((float) startTime));
        }
        return startTime;
    }

    /**
     * Deletes the children before the directory itself, because File.delete removes only empty
     * directories. A null listing goes straight to deleting the directory. A path that is neither
     * a file nor a directory is left alone.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null || files.length == 0) {
                fileOrDirectory.delete();
            } else {
                for (File child : files) {
                    deleteRecursive(child);
                }

                fileOrDirectory.delete();
            }
        }
    }

    /**
     * Returns true for a missing target and false for null. A failed subdirectory returns false at
     * once. A failed file stops the loop, but the directory is still renamed to its path plus the
     * current milliseconds and force-deleted. The value returned reflects only the children, and
     * any exception, such as an interrupted sleep, gives false.
     */
    public static boolean deleteDirectory(File targetFile) {
        if (targetFile != null) {
            if (!targetFile.exists()) {
                return true;
            } else if (!targetFile.isDirectory()) {
                return forceDeleteFile(targetFile);
            } else {
                boolean dirDeleteResult = true;

                try {
                    File[] fileAry = targetFile.listFiles();

                    for(int i = 0; i < fileAry.length; ++i) {
                        // Waits 1 ms before each entry, so a folder with 500 entries takes at
                        // least half a second.
                        Thread.sleep(1L);
                        if (fileAry[i].isDirectory()) {
                            if (!deleteDirectory(fileAry[i])) {
                                return false;
                            }
                        } else if (!forceDeleteFile(fileAry[i])) {
                            dirDeleteResult = false;
                            break;
                        }
                    }

                    File tmpFile = new File(targetFile.getAbsolutePath() + System.currentTimeMillis());
                    targetFile.renameTo(tmpFile);
                    forceDeleteFile(tmpFile);

                    return dirDeleteResult;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * A missing file counts as deleted. Every failed attempt, the fifth included, is followed by a
     * 200 ms sleep, so a file that never goes away costs about one second before false is
     * returned.
     */
    public static boolean forceDeleteFile(File targetFile) {
        if (targetFile.exists()) {
            boolean result = false;
            int tryCount = 0;
            // up to 5 attempts, waiting between failed ones
            while (!result && tryCount++ < 5) {
                result = targetFile.delete();
                if (!result) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        Log.error("FileUtil.forceDeleteFile", e.getMessage());
                    }
                } else {
                    Log.debug("FileUtil.forceDeleteFile", "del file:" + targetFile.getAbsolutePath());
                }
            }
            return result;
        }
        return true;
    }

    public static String getLogTag(String tag) {
        // For example, the tag player becomes tts_log|player.
        return "tts_log|" + tag;
    }
}
