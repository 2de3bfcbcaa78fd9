package com.qq.reader.plugin.audiobook.download;

/**
 * What DownloadTaskDispatcher downloads: the audio file's url, the file it is written to, and
 * whether the data comes RC4-encrypted (then did and cid make the key, as Rc4Util.generateKey takes
 * a book id and a chapter id).
 */
public class DownloadParams {
    private final String playUrl;
    private final String filePath;
    private final boolean needDecrypt;
    private final String did;
    private final String cid;

    public DownloadParams(String playUrl, String filePath, boolean needDecrypt, String did, String cid) {
        this.playUrl = playUrl;
        this.filePath = filePath;
        this.needDecrypt = needDecrypt;
        this.did = did;
        this.cid = cid;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isNeedDecrypt() {
        return needDecrypt;
    }

    public String getDid() {
        return did;
    }

    public String getCid() {
        return cid;
    }
}
