package com.qq.reader.common.imagepicker.imgzip;

import java.io.File;

/**
 * One compressed image: the path it was read from, the file it was written to and the size of the
 * written picture.
 */
public class ZippedImg {
    private String originalPath;
    private File file;
    private int width;
    private int height;

    public ZippedImg(String originalPath, File file, int width, int height) {
        this.originalPath = originalPath;
        this.file = file;
        this.width = width;
        this.height = height;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
