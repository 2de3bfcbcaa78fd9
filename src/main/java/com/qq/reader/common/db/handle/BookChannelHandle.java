package com.qq.reader.common.db.handle;

import android.text.TextUtils;

import com.qq.reader.common.monitor.channel.BookChannel;

/**
 * The origin (the place a book was found, as reports name it) of each book: the "origin" of the
 * statistics parameters kept for the book (StatParamsHandler).
 */
public class BookChannelHandle {
    private static volatile BookChannelHandle instance;

    public static BookChannelHandle getInstance() {
        if (instance == null) {
            synchronized (BookChannelHandle.class) {
                if (instance == null) {
                    instance = new BookChannelHandle();
                }
            }
        }
        return instance;
    }

    /** The book's channel, or null when its parameters name no origin. */
    public BookChannel getChannel(String bid) {
        String origin = ChannelReporter.field(bid, "origin");
        return TextUtils.isEmpty(origin) ? null : new BookChannel(bid, origin);
    }
}
