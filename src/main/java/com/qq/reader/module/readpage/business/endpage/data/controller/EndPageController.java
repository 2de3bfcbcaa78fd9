package com.qq.reader.module.readpage.business.endpage.data.controller;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.readpage.business.endpage.data.log.EndPageLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The end-of-book layer of the reader's top page for an online book: it follows the reader's online tag and
 * the book's chapter list, and shows on the last chapter that the book has no further chapter (its name and
 * chapter count); on any other chapter it is hidden.
 */
public class EndPageController {

    private static final String TAG = "ReadPageLog";

    private final Activity activity;

    private final List<Object> chapterList = new ArrayList<>();

    private OnlineTag onlineTag;

    private TextView view;

    public EndPageController(Activity activity) {
        this.activity = activity;
    }

    /** The layer's view, made on first use and hidden until the tag is on the last chapter. */
    public View getView() {
        if (view == null) {
            view = new TextView(activity);
            view.setGravity(Gravity.CENTER);
            view.setVisibility(View.GONE);
            refresh();
        }
        return view;
    }

    public void setChapterList(List<?> chapters) {
        chapterList.clear();
        if (chapters != null) {
            chapterList.addAll(chapters);
        }
        refresh();
    }

    public void setOnlineTag(OnlineTag tag) {
        this.onlineTag = tag;
        refresh();
    }

    /** The reader's tag changed (a new chapter was read); the layer follows it. */
    public void updateOnlineTag(OnlineTag tag) {
        setOnlineTag(tag);
    }

    /** The reader (re)opened the book with this tag. */
    public void bindOnlineTag(OnlineTag tag) {
        EndPageLogger.log(TAG, "bindOnlineTag " + (tag != null ? tag.getId() : null));
        setOnlineTag(tag);
    }

    public boolean isLastChapter() {
        return onlineTag != null && !chapterList.isEmpty() && onlineTag.getCurChapterId() >= chapterList.size();
    }

    private void refresh() {
        if (view == null) {
            return;
        }
        if (!isLastChapter()) {
            view.setVisibility(View.GONE);
            return;
        }
        String name = onlineTag.getBookName() != null ? onlineTag.getBookName() : "";
        view.setText(name + "\n" + "\u5171" + chapterList.size() + "\u7ae0\uff0c\u5df2\u662f\u6700\u540e\u4e00\u7ae0");
        view.setVisibility(View.VISIBLE);
    }
}
