package com.qq.reader.pagloader.module;

/**
 * A PAG animation file kept on disk.
 */
public class PagFileBaseData {
    protected String filePath;

    public PagFileBaseData(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
