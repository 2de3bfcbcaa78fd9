/*
 * A reading position that can carry an absolute offset (mTextOffset, decoded through EPubPosUtil
 * into html, paragraph, element and char indices), a chapter-relative one (chapter id plus
 * offset), or both. mPosType is a bitmask recording which of the two is valid: setAbsoluteOffset
 * and setRelativeOffset OR their bit in and never clear the other, while copyFrom overwrites the
 * mask outright. equals and compareTo both pick the relative fields only when both sides have the
 * relative bit, and otherwise fall back to the absolute offset. The class is Parcelable, writing
 * and reading its six fields in one fixed order.
 */
package com.ixlefen.reader.engine;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.log.ReadLog;

import format.epub.common.utils.EPubPosUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

public class QTextPosition implements Comparable<QTextPosition>, Parcelable {
    private final static String TAG = "QTextPosition";
    /**
     * Sentinel chapter id that compareTo warns about; a fresh instance holds 0, not this value,
     * until setChapterId or setRelativeOffset stores it.
     */
    public static final long CHAPTER_INDEX_NOT_INIT = -10101010L;
    public static final int POS_TYPE_NOT_INIT = 0x0;
    public static final int POS_TYPE_ABSOLUTE = 0x01; //章节绝对位置有效
    public static final int POS_TYPE_RELATIVE = 0x02; //章节相对位置有效

    private long mChapterId; //章节ID
    private long mChapterOffset; //章节内偏移量
    private int mChapterParagraphIndex; //章节段落索引
    private long mTextOffset; //章节内的绝对位置
    private int mPosType = POS_TYPE_NOT_INIT;
    /**
     * Starts empty, but setSpecialAnchor and parcel reading can store null, which is why the
     * getter is marked nullable.
     */
    private String mSpecialAnchor = "";

    public QTextPosition() {

    }

    /**
     * Captures the current call stack as text by printing a throwaway exception; compareTo uses it
     * only inside its warning log.
     */
    private String getStack() {
        StringWriter stringWriter = new StringWriter();
        PrintWriter sw = new PrintWriter(stringWriter);
        new RuntimeException().printStackTrace(sw);
        return stringWriter.toString();
    }

    /**
     * A null source leaves this position unchanged; otherwise all six fields, including the type
     * mask, are replaced.
     */
    public void copyFrom(QTextPosition textPosition) {
        if (textPosition == null) {
            return;
        }
        this.mChapterOffset = textPosition.getChapterOffset();
        this.mTextOffset = textPosition.getAbsoluteOffset();
        this.mPosType = textPosition.getPosType();
        this.mSpecialAnchor = textPosition.mSpecialAnchor;
        this.mChapterId = textPosition.getChapterId();
        this.mChapterParagraphIndex = textPosition.mChapterParagraphIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof  QTextPosition)) {
            return false;
        }

        QTextPosition another = (QTextPosition) obj;
        // 比较有效的位置。由于存在混合模式，位置类型不同时，也可以参与到比较
        if ((mPosType & another.mPosType) == 0) {
            return false;
        }

        //混合模式下 都有相对位置的情况下，比较相对位置，其他情况 比较绝对位置
        if ((mPosType & POS_TYPE_RELATIVE) != 0
                && (another.mPosType & POS_TYPE_RELATIVE) != 0) {
            return another.getChapterId() == mChapterId
                    && another.mChapterOffset == mChapterOffset;
        } else {
            return another.mTextOffset == mTextOffset;
        }
    }

    public long getAbsoluteOffset() {
        return mTextOffset;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public long getChapterOffset() {
        return mChapterOffset;
    }

    public int getChapterParaIndex() {
        return mChapterParagraphIndex;
    }

    public int getCharIndex() {
        return EPubPosUtil.getCharIndex(mTextOffset);
    }

    public int getElementIndex() {
        return EPubPosUtil.getElementIndex(mTextOffset);
    }

    public int getHtmlIndex() {
        return EPubPosUtil.getHtmlIndex(mTextOffset);
    }

    public int getParagraphIndex() {
        return EPubPosUtil.getParagraphIndex(mTextOffset);
    }

    /**
     * 获取当前位置的有效类型
     * @return 见 POS_TYPE_ABSOLUTE  POS_TYPE_RELATIVE
     */
    public int getPosType() {
        return mPosType;
    }

    @Nullable
    public String getSpecialAnchor() {
        return mSpecialAnchor;
    }

    @Override
    public int hashCode() {
        // equals() may match on either the relative or the absolute fields depending on the type
        // masks, so no field can be hashed without breaking the equals/hashCode contract.
        return 0;
    }

    /**
     * Setting an absolute offset keeps any relative bit already present, so a position can become
     * mixed, with type 3.
     */
    public void setAbsoluteOffset(long offset) {
        mTextOffset = offset;
        // 有了绝对位置 需要把绝对位置这个位置类型带上。
        mPosType |= POS_TYPE_ABSOLUTE;
    }

    public void setChapterId(long chapterId) {
        mChapterId = chapterId;
    }

    public void setChapterParaIndex(int chapterParaIndex) {
        mChapterParagraphIndex = chapterParaIndex;
    }

    // 设置 相对位置 chapterId chapterOffset
    public void setRelativeOffset(long chapterId, long chapterOffset) {
        mChapterId = chapterId;
        mChapterOffset = chapterOffset;
        // 有了相对位置 需要把相对位置带上类型
        mPosType |= POS_TYPE_RELATIVE;
    }

    public static boolean hasAbsolutePos(int posType) {
        return (posType & POS_TYPE_ABSOLUTE) != 0;
    }

    public static boolean hasRelativePos(int posType) {
        return (posType & POS_TYPE_RELATIVE) != 0;
    }

    public void setSpecialAnchor(String anchor) {
        mSpecialAnchor = anchor;
    }


    @Override
    public String toString() {
        return "QTextPosition{"
                + "mChapterId=" + mChapterId
                + ", mChapterOffset=" + mChapterOffset
                + ", mChapterParagraphIndex=" + mChapterParagraphIndex
                + ", mTextOffset=" + mTextOffset
                + ", mEpubAbsPos=[htmlIndex=" + EPubPosUtil.getHtmlIndex(mTextOffset) + " paraIndex="
                    + EPubPosUtil.getParagraphIndex(mTextOffset) + " eleIndex=" + EPubPosUtil.getElementIndex(mTextOffset) + "]"
                + ", mPosType=" + mPosType
                + ", mSpecialAnchor=" + mSpecialAnchor + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order (long, long, int, long, int, string) must match the read order in the
        // Parcel constructor, or fields land in the wrong slots.
        dest.writeLong(mChapterId);
        dest.writeLong(mChapterOffset);
        dest.writeInt(mChapterParagraphIndex);
        dest.writeLong(mTextOffset);
        dest.writeInt(mPosType);
        dest.writeString(mSpecialAnchor);
    }

    /**
     * 比较两个位置的大小，进行绝对位置或相对位置的比较
     *
     * @return 当前比 another 大, 返回正值;
     *         当前比 another 小，返回负值;
     *         两个值相等，返回0;
     *         无法比较时返回 -1
     */
    @Override
    @Deprecated
    public int compareTo(QTextPosition another) {
        // The warning is only logged, with the call stack attached; comparison still proceeds
        // using the sentinel id.
        if ((mPosType & QTextPosition.POS_TYPE_RELATIVE) != 0
                && mChapterId == CHAPTER_INDEX_NOT_INIT) {
            ReadLog.logWarnFlagged(TAG, "当前位置没有chapterIndex,无法比较大小,"
                    + "chapterId为:" + getChapterId()
                    + " 调用栈为 "
                    + getStack(), true);
        }

        if (another != null) {
            if ((mPosType & another.mPosType) != 0) {
                // Both sides relative: chapter ids are ordered first, and only equal ids fall
                // through to the chapter offsets; (ch 5, off 100) against (ch 5, off 40) gives 1.
                if ((mPosType & POS_TYPE_RELATIVE) != 0
                        && (another.mPosType & POS_TYPE_RELATIVE) != 0) {
                    long ret = mChapterId - another.getChapterId();
                    if (ret != 0) {
                        return Long.compare(mChapterId, another.getChapterId());
                    } else {
                        ret = mChapterOffset - another.getChapterOffset();
                        if (ret > 0) {
                            return 1;
                        } else if (ret == 0) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                } else {
                    // Otherwise the sign of the absolute offset difference becomes 1, 0 or -1.
                    long ret = mTextOffset - another.getAbsoluteOffset();
                    if (ret > 0) {
                        return 1;
                    } else if (ret == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            }
        }

        // Reached for a null argument or when the two type masks share no bit.
        return -1;
    }

    public static final Creator<QTextPosition> CREATOR = new Creator<QTextPosition>() {
        @Override
        public QTextPosition createFromParcel(Parcel in) {
            return new QTextPosition(in);
        }

        @Override
        public QTextPosition[] newArray(int size) {
            return new QTextPosition[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel wrote them.
     */
    protected QTextPosition(Parcel in) {
        mChapterId = in.readLong();
        mChapterOffset = in.readLong();
        mChapterParagraphIndex = in.readInt();
        mTextOffset = in.readLong();
        mPosType = in.readInt();
        mSpecialAnchor = in.readString();
    }
}
