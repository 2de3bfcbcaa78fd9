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

    public CharSequence getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public CharSequence getIntro() {
        return intro;
    }

    /** The count line as plain text; null when there is none. */
    public String getCountText() {
        return countText == null ? null : countText.toString();
    }

    public CharSequence getTag() {
        return tag;
    }

    public CharSequence getSubTag() {
        return subTag;
    }
}
