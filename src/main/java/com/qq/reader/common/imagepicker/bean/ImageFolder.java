package com.qq.reader.common.imagepicker.bean;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A folder of images in the picker: its name, path, cover image and images. Two folders are the
 * same when their paths are (case-insensitive), so images group by folder.
 */
public class ImageFolder {
    public String name;
    public String path;
    public ImageItem cover;
    public ArrayList<ImageItem> images;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageFolder)) {
            return false;
        }
        ImageFolder other = (ImageFolder) o;
        return path != null && other.path != null ? path.equalsIgnoreCase(other.path) : Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase(java.util.Locale.ROOT).hashCode();
    }
}
