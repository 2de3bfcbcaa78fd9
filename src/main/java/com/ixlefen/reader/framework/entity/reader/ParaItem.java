/*
 * Describes one paragraph: its number, start and end index, a data id, and two flags. It is
 * Parcelable, so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order.
 */
package com.ixlefen.reader.framework.entity.reader;

import android.os.Parcel;
import android.os.Parcelable;

public class ParaItem implements Parcelable {

    private int paraNo;              // 段落序号
    private int paraStartIndex;      // 段落起始索引
    private int paraEndIndex;        // 段落尾部索引
    private String mDataId;
    private boolean hasOwnSend;         // 段评入口为图片的后面是否还有文字需要发送段评的段评
    private boolean isImgParagraph;      // 当前段落是否为图片段落标志


    /**
     * Reads the ints in exactly the order writeToParcel writes them, and a boolean is true only
     * when its int is 1. mDataId is not parcelled, so a rebuilt item has a null data id.
     */
    protected ParaItem(Parcel in) {
        paraNo = in.readInt();
        paraStartIndex = in.readInt();
        paraEndIndex = in.readInt();
        hasOwnSend = in.readInt() == 1;
        isImgParagraph = in.readInt() == 1;
    }

    /**
     * Android calls CREATOR to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<ParaItem> CREATOR = new Creator<ParaItem>() {
        @Override
        public ParaItem createFromParcel(Parcel in) {
            return new ParaItem(in);
        }

        @Override
        public ParaItem[] newArray(int size) {
            return new ParaItem[size];
        }
    };

    public String getDataId() {
        return mDataId;
    }

    public int getParaEndIndex() {
        return paraEndIndex;
    }

    public int getParaNo() {
        return paraNo;
    }

    public int getParaStartIndex() {
        return paraStartIndex;
    }

    public boolean isHasOwnSend() {
        return hasOwnSend;
    }

    public boolean isImgParagraph() {
        return isImgParagraph;
    }

    public void setDataId(String dataId) {
        mDataId = dataId;
    }

    public void setHasOwnSend(boolean hasOwnSend) {
        this.hasOwnSend = hasOwnSend;
    }

    public void setImgParagraph(boolean imgParagraph) {
        isImgParagraph = imgParagraph;
    }

    public void setParaEndIndex(int paraEndIndex) {
        this.paraEndIndex = paraEndIndex;
    }

    public void setParaNo(int paraNo) {
        this.paraNo = paraNo;
    }

    public void setParaStartIndex(int paraStartIndex) {
        this.paraStartIndex = paraStartIndex;
    }

    public ParaItem(int paraNo) {
        this.paraNo = paraNo;
    }

    @Override
    public String toString() {
        // Builds a JSON-like string by hand, and the image flag and data id are left out of it.
        return "{" +
                "\"ParagraphId\":" + paraNo +
                ',' + "\"hasOwnSend\":" + hasOwnSend +
                ",\"StartPositionIndex\":" + paraStartIndex +
                ",\"EndPositionIndex\":" + paraEndIndex +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(paraNo);
        dest.writeInt(paraStartIndex);
        dest.writeInt(paraEndIndex);
        // true is written as 1 and false as 0, which matches the == 1 test used on read.
        dest.writeInt(hasOwnSend?1:0);
        dest.writeInt(isImgParagraph?1:0);
    }
}
