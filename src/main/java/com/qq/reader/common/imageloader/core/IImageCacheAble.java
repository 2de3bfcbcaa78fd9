package com.qq.reader.common.imageloader.core;

/**
 * Something that has a cover image kept in the image cache: the local path of the image.
 */
public interface IImageCacheAble {

    String getImagePath();
}
