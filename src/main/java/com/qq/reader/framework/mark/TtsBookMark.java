package com.qq.reader.framework.mark;

import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;

/** A shelf mark of a book read aloud (type 10, id "bookId_tts"), as the audio player finds it. */
public class TtsBookMark extends LocalMark {
    public TtsBookMark(Mark mark) {
        super(mark.getBookName(), "", 0L, Mark.TYPE_TTS, false);
        setBookId(mark.getBookId());
        setAuthor(mark.getAuthor());
        setCoverUrl(mark.getImageURI());
    }
}
