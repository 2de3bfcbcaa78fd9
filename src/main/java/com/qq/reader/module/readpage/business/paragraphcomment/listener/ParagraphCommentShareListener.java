/*
 * Share callback that can travel through a Parcel and carries a single text string. Success and
 * failure both end in onShareEnd, which calls the notifyShareEnd hook. That hook and onShareStart
 * do nothing here, so any reaction has to come from a subclass overriding them.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.listener;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.reader.share.ShareListener;

public class ParagraphCommentShareListener implements ShareListener {
    /**
     * Rebuilds the listener from exactly one string, matching writeToParcel, which writes only
     * content; the two must change together or unparceling reads the wrong data.
     */
    public static final Parcelable.Creator<ShareListener> CREATOR = new Parcelable.Creator<ShareListener>() {

        @Override // android.os.Parcelable.Creator
        public ShareListener createFromParcel(Parcel p) {
            return readFromParcel(p);
        }

        @Override // android.os.Parcelable.Creator
        public ShareListener[] newArray(int size) {
            return createArray(size);
        }

        public ShareListener readFromParcel(Parcel in) {
            return new ParagraphCommentShareListener(in.readString());
        }

        public ShareListener[] createArray(int size) {
            return new ParagraphCommentShareListener[size];
        }
    };
    private String content;

    @Override
    public int describeContents() {
        return 0;
    }

    public void onShareStart() {
    }

    public ParagraphCommentShareListener(String text) {
        this.content = text;
    }

    public void onShareEnd() {
        notifyShareEnd();
    }

    @Override // com.qq.reader.share.ShareListener
    public void onSuccess() {
        onShareEnd();
    }

    @Override // com.qq.reader.share.ShareListener
    public void onFailure() {
        onShareEnd();
    }

    protected void notifyShareEnd() {
    }

    @Override // com.qq.reader.share.ShareListener
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.content);
    }
}
