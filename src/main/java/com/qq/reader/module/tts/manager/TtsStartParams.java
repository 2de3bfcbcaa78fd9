package com.qq.reader.module.tts.manager;

import android.os.Handler;

import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.xx.reader.bookshelf.model.Mark;

import java.util.List;

/**
 * What the reading page hands the TtsManager to start reading aloud: the book's mark, how it is
 * read (readType 0 local, 1 online, 3 online chapters), its chapter marks or online chapter list,
 * and the page's handler for progress messages.
 */
public class TtsStartParams {
    public Mark mark;
    public int readType;
    public Mark[] marks;
    public List<OnlineChapter> chapterList;
    public Handler handler;
}
