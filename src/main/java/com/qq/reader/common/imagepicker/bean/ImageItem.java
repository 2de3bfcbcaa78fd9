/*
 * Describes one picked image: its path, size, dimensions, MIME type, add time, display area,
 * status and compression target size, and carries it between components as Parcelable or
 * Serializable. Two items are equal when their paths match ignoring case and their add times match
 * or either time is 0. hashCode uses only the lower-cased path, so equal items hash alike. Parcel
 * writing and reading must keep one field order.
 */
package com.qq.reader.common.imagepicker.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlefen.baseutil.YWNetUtil;

import java.io.Serializable;
import java.util.Locale;

/**
 * 描述：ImageItem实体
 */
public class ImageItem implements Serializable, Parcelable {
    /**
     * 压缩目标宽
     */
    public int zipTargetWidth;
    /**
     * 压缩目标高
     */
    public int zipTargetHeight;
    public String name;       //图片的名字
    public String path;       //图片的路径
    public long size;       //图片的大小
    public int width;        //图片的宽度
    public int height;       //图片的高度
    public String mimeType;   //图片的类型
    public long addTime;     //图片的创建时间
    public Rect displayRect; //图片的显示区域
    public int imageStatus;//图片是哪一个类型

    public ImageItem() {
    }

    public ImageItem(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }


    public ImageItem(String path) {
        this.path = path;
    }

    @Override
    // 通过路径和时间 确定图片是否相同
    public boolean equals(Object o) {
        if (o instanceof ImageItem) {
            ImageItem other = (ImageItem) o;
            return (path.equalsIgnoreCase(other.path) //路径相同
                    && addTime == other.addTime)       //添加时间
                    || (path.equalsIgnoreCase(other.path) //路径相同
                    && (addTime == 0 || other.addTime == 0)); //任一添加时间为0
        }
        return super.equals(o); //非ImageItem时使用默认比较
    }

    @Override
    // equals 可忽略添加时间，只按路径（不分大小写）计算
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * True only for a non-empty path that YWNetUtil accepts as a URL, so a local file path gives
     * false.
     */
    public boolean fromNet() {
        return !TextUtils.isEmpty(path) && YWNetUtil.isValidUrl(path);
    }

    @Override
    public String toString() {
        return "[hash:" + hashCode() + ", path:" + path + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeLong(this.size);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.mimeType);
        dest.writeLong(this.addTime);
        dest.writeParcelable(this.displayRect, flags);
        dest.writeInt(this.imageStatus);
        dest.writeInt(this.zipTargetWidth);
        dest.writeInt(this.zipTargetHeight);
    }

    protected ImageItem(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.size = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.mimeType = in.readString();
        this.addTime = in.readLong();
        // Rect's class loader lets the nested Parcelable be rebuilt, and a rect written as null
        // reads back as null.
        this.displayRect = in.readParcelable(Rect.class.getClassLoader());
        this.imageStatus = in.readInt();
        this.zipTargetWidth = in.readInt();
        this.zipTargetHeight = in.readInt();
    }

    /**
     * Android uses this to rebuild items from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
