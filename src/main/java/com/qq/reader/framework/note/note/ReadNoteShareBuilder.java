/*
 * Converts a Note into ReadShareContent once, in the constructor, and serves share card pages from
 * that content. Indexes 0, 1 and 2 map to the three card layouts, and any other index gives null.
 * The share URL built here is what each card encodes into its QR code.
 */
package com.qq.reader.framework.note.note;

import android.content.Context;
import android.view.View;

import com.qq.reader.common.utils.YWUrlUtil;
import com.qq.reader.share.request.MultiPageProvider;
import com.xx.reader.R;
import com.xx.reader.appconfig.ServerUrl;

public class ReadNoteShareBuilder implements MultiPageProvider{

    private ReadShareContent content;

    public ReadNoteShareBuilder(Note note) {
        ReadShareContent content = new ReadShareContent();
        content.setBookId(note.getBookId());
        content.setBookName(note.getBookName());
        content.setAuthor(note.getAuthor());
        content.setSource(note.getSource());
        content.setUserNickname(note.getUserNickname());
        content.setAvatarUrl(note.getAvatarUrl());
        content.setComment(note.getComment());
        content.setQuote(note.getQuote());
        content.setMediaBean(note.getMediaBean());
        content.setPublishTime(note.getPublishTime());
        // The link carries the book id, chapter id, paragraph offset and ugc id as query
        // parameters. A null ugc id becomes the text "null" through String.valueOf, and an unset
        // offset is sent as -1.
        content.setShareUrl(YWUrlUtil.from(ServerUrl.ParamComment.paraCommentShareUrl)
                .addParam("cbid", String.valueOf(note.getBookId()))
                .addParam("ccid", String.valueOf(note.getChapterId()))
                .addParam("paragraphOffset", String.valueOf(note.getParagraphOffset()))
                .addParam("ugcId", String.valueOf(note.getUgcId()))
                .toString());
        this.content = content;
    }


    @Override
    public View getPageView(Context context, int index) {
        switch (index) {
            case 0:
                // Each call creates a new view, which inflates the layout again and regenerates
                // the QR code file.
                return new ReadNoteShareViewType1(context, content);
            case 1:
                return new ReadNoteShareViewType2(context, content);
            case 2:
                return new ReadNoteShareViewType3(context, content);
        }
        return null;
    }

    //vp标签
    @Override
    public int getPageIndex() {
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
