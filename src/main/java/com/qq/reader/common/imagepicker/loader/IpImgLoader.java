package com.qq.reader.common.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * The image loader an {@link com.qq.reader.common.imagepicker.ImagePicker} displays pictures with: list thumbnails
 * and the pictures of the preview pager.
 */
public interface IpImgLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
