package com.qq.reader.view;

import android.app.Activity;

import com.qq.reader.framework.note.note.ReadChapterendCommentShareBuilder;
import com.qq.reader.framework.note.note.ReadShareContent;
import com.qq.reader.share.dft.DefaultShareRequestForImage;
import com.xx.reader.R;

/**
 * The share panel of a chapter-end comment or reply: the comment's share page
 * (ReadChapterendCommentShareBuilder) above the share ways; the page on show is captured into the
 * shared image.
 */
public class ChapterCommentShareStyleSelectDialog extends MultiPicsShareDialog {
    /** The caller's share type (0: chapter comment card, 1: paragraph comment card). */
    private final int type;

    public ChapterCommentShareStyleSelectDialog(Activity activity, ReadShareContent shareContent, int type) {
        super(activity, new ReadChapterendCommentShareBuilder(shareContent, 1), new DefaultShareRequestForImage(activity), null, null, 1024);
        this.type = type;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_style_select_dialog;
    }

    public void showDialog() {
        show();
    }
}
