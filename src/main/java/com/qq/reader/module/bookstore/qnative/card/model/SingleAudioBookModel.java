package com.qq.reader.module.bookstore.qnative.card.model;

/**
 * Plain holder for an audio book's display fields. The CharSequence fields can carry styled text.
 */
public class SingleAudioBookModel {
    public String id;

    public String url;

    public CharSequence title;
    public CharSequence author;
    public CharSequence subtitle;

    public String cover;

    public CharSequence intro;
    public CharSequence anchor;
    public CharSequence category;
    public CharSequence tag;
    public CharSequence subTag;
    /** The play count or update date shown on the card. */
    public CharSequence countText;
}
