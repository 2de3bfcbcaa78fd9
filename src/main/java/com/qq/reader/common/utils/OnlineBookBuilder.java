package com.qq.reader.common.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.OnlineTxtParser;
import com.qq.reader.readengine.kernel.epublib.EpubBookParser;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.readengine.model.QREPubBook;
import com.qq.reader.readengine.model.QRTxtBook;

/**
 * Builds the book and its parser for an online book's reading record: an EPUB book (resource type
 * EPUB, or book format "epub") reads the chapter file the tag stands at through the EPUB parser;
 * any other is a text book whose chapters are the UTF-8 files in the book's folder. The short name
 * comes from the intent's extras ("com.xx.reader.fromonline_addfrom") when they carry one.
 */
public class OnlineBookBuilder {

    /** The book and the parser that reads it. */
    public static class Result {
        public QRBook book;
        public BookParser parser;
    }

    public static Result build(OnlineTag tag, Bundle extras) {
        if (tag == null || tag.getId() == null) {
            throw new IllegalArgumentException("no online tag");
        }
        long bookNetId;
        try {
            bookNetId = Long.parseLong(tag.getId());
        } catch (NumberFormatException e) {
            bookNetId = 0;
        }
        Result result = new Result();
        boolean epub = tag.getResourceType() == OnlineTag.RESOURCE_TYPE_EPUB
                || "epub".equalsIgnoreCase(tag.getBookFormat());
        if (epub) {
            QREPubBook book = new QREPubBook(tag.getBookName(), tag.getReadFileName(), tag.getBookAuthor(), bookNetId);
            result.book = book;
            result.parser = new EpubBookParser(book);
        } else {
            String folder = tag.getFileDir();
            QRTxtBook book = new QRTxtBook(tag.getBookName(), folder, tag.getBookAuthor(),
                    BookFileUtils.ENCODING_UTF8, "", bookNetId);
            result.book = book;
            result.parser = new OnlineTxtParser(book, folder);
        }
        String shortName = extras == null ? null : extras.getString("com.xx.reader.fromonline_addfrom");
        if (!TextUtils.isEmpty(shortName)) {
            result.book.setBookShortName(shortName);
        }
        return result;
    }
}
