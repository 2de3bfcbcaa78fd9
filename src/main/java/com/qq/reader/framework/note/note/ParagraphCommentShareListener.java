/*
 * Share callback tied to a book id string that can be passed between components as a Parcelable. A
 * successful share triggers an overridable report hook, while a failure does nothing.
 */
package com.qq.reader.framework.note.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.reader.share.ShareListener;

public class ParagraphCommentShareListener implements ShareListener {
    private String bid;
    
    public ParagraphCommentShareListener(String bookId) {
        this.bid = bookId;
    }
    

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the book id is written, and createFromParcel reads it back. Any added field must be
        // written and read in the same order.
        dest.writeString(bid);
    }
    
    public static final Parcelable.Creator<ShareListener> CREATOR = new Parcelable.Creator<ShareListener>() {
        
        @Override
        public ShareListener createFromParcel(Parcel source) {
            // Always rebuilds this exact class, so a subclass that overrides report comes back
            // after parcelling as the base class, with the empty hook.
            return new ParagraphCommentShareListener(source.readString());
        }

        @Override
        public ShareListener[] newArray(int size) {
            return new ParagraphCommentShareListener[size];
        }
    };


    @Override
    public void onSuccess() {
        report();
    }

    /**
     * Empty by default; subclasses put their success reporting here.
     */
    protected void report() {
    }

    @Override
    public void onFailure() {

    }

}
