/*
 * Page provider for sharing a chapter-end comment; it offers only the first share card layout,
 * built from the given content.
 */
package com.qq.reader.framework.note.note;

import android.content.Context;
import android.view.View;

import com.qq.reader.share.request.MultiPageProvider;
import com.xx.reader.R;

public class ReadChapterendCommentShareBuilder implements MultiPageProvider {
    private ReadShareContent content;

    private int pageCount;



    public ReadChapterendCommentShareBuilder(ReadShareContent shareContent, int pageCount) {
        this.content = shareContent;
        this.pageCount = pageCount;
    }


    @Override
    public View getPageView(Context context, int index) {

       // Only index 0 yields a page, and only when pageCount is non-zero; every other case returns
       // null.
       if (index==0 && pageCount!=0) {
            return new ReadNoteShareViewType1(context, content);
        }

        return null;
    }

    //vp标签
    @Override
    public int getPageIndex() {
        // Returns the resource id of the frame that holds each card's content, not a position.
        return R.id.container_fl;
    }

    @Override
    public boolean isMultiPage() {
        return true;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
