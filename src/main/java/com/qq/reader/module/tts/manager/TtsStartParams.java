package com.qq.reader.module.tts.manager;

import android.os.Handler;

import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.ReaderEngine;
import com.ixlefen.readbase.page.ReadPage;
import com.xx.reader.bookshelf.model.Mark;

import java.util.List;

/**
 * What the reading page hands the TtsManager to start reading aloud: the book's mark, how it is
 * read (readType 0 local, 1 online, 3 online chapters), its chapter marks or online chapter list,
 * the text input of the page, its page controller and the page on screen, the read info of an
 * online book (its tag, at the chapter and offset on screen) and the page's handler for progress
 * messages.
 */
public class TtsStartParams {
    public Mark mark;
    public int readType;
    public Mark[] marks;
    public List<OnlineChapter> chapterList;
    public Handler handler;
    public BookParser input;
    public OnlineTag readInfo;
    public ReaderEngine pageController;
    public ReadPage currentPage;
}
