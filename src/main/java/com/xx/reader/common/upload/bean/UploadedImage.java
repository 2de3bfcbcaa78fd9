/*
 * Plain holder for an uploaded image's address and its width and height, with getters and setters;
 * the ints read 0 and the address null until set.
 */
package com.xx.reader.common.upload.bean;

import com.xx.reader.common.IgnoreProguard;

/**
 * 书评区上传后服务器返回的图片属性
 */
public class UploadedImage extends IgnoreProguard {
    private int height;
    private String imgurl;
    private int width;

    public int getHeight() {
        return this.height;
    }

    public String getImgurl() {
        return this.imgurl;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
