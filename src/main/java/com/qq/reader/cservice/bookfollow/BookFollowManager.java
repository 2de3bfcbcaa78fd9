package com.qq.reader.cservice.bookfollow;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixlefen.component.kvstorage.KVStorage;

import java.util.HashSet;
import java.util.Set;

/**
 * The books whose new chapters the reader follows (read up to the last chapter of a serialized book
 * and chose to be told of its updates), kept in the preferences by book id.
 */
public class BookFollowManager {
    private static final String SP_NAME = "BOOK_FOLLOW";
    private static final String KEY_BOOKS = "followed_books";

    private static Set<String> read() {
        return new HashSet<>(KVStorage.getPreferences(SP_NAME).getStringSet(KEY_BOOKS, new HashSet<String>()));
    }

    private static void write(Set<String> books) {
        SharedPreferences.Editor editor = KVStorage.getEditor(SP_NAME);
        editor.putStringSet(KEY_BOOKS, books);
        KVStorage.apply(editor);
    }

    public static synchronized boolean isFollowed(String bookId) {
        return !TextUtils.isEmpty(bookId) && read().contains(bookId);
    }

    public static synchronized void follow(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        Set<String> books = read();
        if (books.add(bookId)) {
            write(books);
        }
    }

    public static synchronized void removeFollow(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        Set<String> books = read();
        if (books.remove(bookId)) {
            write(books);
        }
    }
}
