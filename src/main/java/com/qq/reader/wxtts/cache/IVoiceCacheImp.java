/*
 * Stores synthesized voice data as files under a cache root and finds them again by key.
 * setCacheRoot must be called first: it fixes offlineDir as cacheRoot/offlineVoice/fileSuffix,
 * creates its mp3v3 and pcmv3 subfolders, and starts a background thread that deletes sibling
 * folders whose names lack that suffix. saveVoice writes into a name without the end marker and
 * renames the file to the end-marked name only after writing. findVoiceFile looks only for
 * end-marked names, so a lookup finds only files whose write finished. One output stream is shared
 * between calls and closed after each save or by stop.
 */
package com.qq.reader.wxtts.cache;

import com.com.yuewen.TLog;
import com.qq.reader.wxtts.log.Log;
import com.qq.reader.wxtts.util.LongVoicePathUtil;
import com.qq.reader.wxtts.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IVoiceCacheImp implements IVoiceCache {

    private String cacheRoot;
    private String offlineDir;
    /**
     * fileSuffix is both the name of the current offlineVoice subfolder and the suffix that marks
     * entries to keep during cleanup.
     */
    private final String fileSuffix = LongVoicePathUtil.dateDir;
    /**
     * Shared across calls; saveVoice closes any stream left from an earlier call before opening a
     * new one.
     */
    private FileOutputStream outputStream = null;

    /**
     * 删除名称不以 fileSuffix 结尾的缓存目录（在后台线程中调用）
     *
     * @param cacheDir 缓存根目录
     */
    private void deleteStaleFiles(File cacheDir) {
        // A missing root means there is nothing to clean; a root that is not a directory is
        // skipped as well.
        if (cacheDir == null || !cacheDir.exists()) {
            return;
        }
        if (cacheDir.isDirectory()) {
            // The two cleanup passes have separate try blocks, so a failure in the download folder
            // still lets the offlineVoice pass run.
            try {
                //新版本合成缓存目录
                File fileDir = LongVoicePathUtil.getDownloadDir(cacheDir);
                if (fileDir.isDirectory()) {
                    File[] voiceCacheDirArr = fileDir.listFiles();
                    if (voiceCacheDirArr != null) {
                        for (File voiceCacheDir : voiceCacheDirArr) {
                            // Entries ending with fileSuffix are kept, so the folder set up by
                            // setCacheRoot survives; every other entry is passed to
                            // deleteDirectory.
                            if (!voiceCacheDir.getName().endsWith(this.fileSuffix)) {
                                Utils.deleteDirectory(voiceCacheDir);
                                Log.debug("IVoiceCacheImp" , "del dir :" + voiceCacheDir.getAbsolutePath());
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //老版本预缓存目录 offlineVoice, 保留以 fileSuffix 结尾的目录
                File localCacheDir = new File(this.cacheRoot + "/offlineVoice");
                if (localCacheDir.isDirectory()) {
                    File[] locaCacheDirArr = localCacheDir.listFiles();
                    if (locaCacheDirArr != null) {
                        for (File locaCacheDir : locaCacheDirArr) {
                            if (!locaCacheDir.getName().endsWith(this.fileSuffix)) {
                                Utils.deleteDirectory(locaCacheDir);
                                Log.debug("IVoiceCacheImp" , "del dir :" + locaCacheDir.getAbsolutePath());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The field is nulled only after a successful close, so a failed close leaves the old stream
     * referenced.
     */
    private void closeOutputStream() {
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
                this.outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps stream type 0 to mp3v3 and 1 to pcmv3; any other value uses offlineDir itself, which
     * exists because setCacheRoot creates its subfolders with mkdirs.
     */
    private String getTypeDir(int type) {
        // 缓存目录: offlineDir/mp3v3 或 offlineDir/pcmv3
        String dir = this.offlineDir;
        if (type == 0) {
            dir = dir + "/mp3v3";
        } else if (type == 1) {
            dir = dir + "/pcmv3";
        }
        return dir;
    }

    /**
     * Example: key k1 and type x give k1x while writing and k1xend once complete; the type is
     * appended as given, with no separator.
     */
    private String buildFileName(String cacheKey, boolean isEnd, String type) {
        //缓存文件命名：cacheKey + type，写完后追加 end
        String fileName = cacheKey + type;
        if (isEnd) {
            fileName += "end";
        }
        return fileName;
    }

    @Override
    public String saveVoice(byte[] voiceData, String cacheKey , int streamType , String type) {
        String dir = this.getTypeDir(streamType);
        String nameTmp = this.buildFileName(cacheKey, false, type);
        File f = new File(dir , nameTmp);
        try {
            // Non-empty data replaces any existing file at the writing name; null or empty data
            // only ensures an empty file exists, which findVoiceFile later treats as a miss.
            if (voiceData != null && voiceData.length != 0) {
                if (f.exists()) {
                    f.delete();
                    f.createNewFile();
                    this.closeOutputStream();
                    this.outputStream = new FileOutputStream(f, false);

                    this.outputStream.write(voiceData);
                } else {
                    // The type folder is recreated here in case it no longer exists at save time.
                    File dest = new File(dir);
                    if (!dest.exists()) {
                        dest.mkdirs();
                    }
                    f.createNewFile();
                    if (this.outputStream != null) {
                        this.closeOutputStream();
                    }
                    this.outputStream = new FileOutputStream(f, false);
                    this.outputStream.write(voiceData);
                }
            } else {
                if (!f.exists()) {
                    f.createNewFile();
                }
            }
            // Renaming to the end-marked name publishes the file to findVoiceFile; this also
            // happens for empty saves, and the stream is closed afterwards.
            String endname = this.buildFileName(cacheKey, true, type);
            File endFile = new File(dir, endname);
            f.renameTo(endFile);
            f = endFile;
            this.closeOutputStream();
        } catch (Exception e) {
            e.printStackTrace();
            TLog.error("save file error:" + Log.stackTraceToString(e));
        }
        return f.getPath();
    }

    @Override
    public void setCacheRoot(String cacheRoot) {
        this.cacheRoot = cacheRoot;

        offlineDir = this.cacheRoot + "/offlineVoice/" + this.fileSuffix;
        File mp3Dir = new File(this.offlineDir + "/mp3v3");
        File pcmDir = new File(this.offlineDir + "/pcmv3");
        if (!mp3Dir.exists()) {
            mp3Dir.mkdirs();
        }

        if (!pcmDir.exists()) {
            pcmDir.mkdirs();
        }
        // Cleanup runs on a new thread on each call, so setCacheRoot returns without waiting for
        // deletion; its exceptions are caught and printed.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.debug("IVoiceCacheImp" , "start remove cache ");
                    IVoiceCacheImp.this.deleteStaleFiles(new File(cacheRoot));
                    Log.debug("IVoiceCacheImp" , "end remove cache ");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        new Thread(r).start();
    }

    @Override
    public String findVoiceFile(String cacheKey  , int streamType,String type) {
        String dir = this.getTypeDir(streamType);
        //完整缓存文件名称
        String fileName = dir + "/" + this.buildFileName(cacheKey , true, type);
        File file = new File(fileName);
        // Zero-length files count as absent, so an empty save is never reported as a hit; null
        // signals a miss.
        if (file.exists() && file.length() > 0) {
            return file.getPath();
        }
        return null;
    }

    @Override
    public void stop() {
        // Closes a stream that a save left open, such as after an exception during the write.
        closeOutputStream();
    }
}
