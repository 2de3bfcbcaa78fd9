package com.qq.reader.component.download.custom;

/**
 * Image loading for download notifications, supplied by the app.
 */
public interface IBitmapLoader {
}
