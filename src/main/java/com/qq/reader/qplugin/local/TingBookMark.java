package com.qq.reader.qplugin.local;

import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;

/** A shelf mark of a recorded audio book (type 8, id the audio book's id), as the audio player finds it. */
public class TingBookMark extends LocalMark {
    public TingBookMark(Mark mark) {
        super(mark.getBookName(), "", 0L, 8, false);
        setBookId(mark.getBookId());
        setAuthor(mark.getAuthor());
        setCoverUrl(mark.getImageURI());
    }
}
