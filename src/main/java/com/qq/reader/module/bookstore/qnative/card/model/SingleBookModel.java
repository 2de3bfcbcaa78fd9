/*
 * Single book card model. Setters fill the display text, cover, counts and tag items; getters hand
 * them to the card; collect adds the stat id to the base statistics. getBottomModelCreator builds
 * a creator from this model on the first call and returns that same one afterwards. Read and
 * collection counts stay -1 until they are set.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import android.text.TextUtils;

import com.qq.reader.statistics.data.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * original single book
 */

public class SingleBookModel extends BaseBookModel {

    private String title;
    private String subtitle2;
    private String author;
    private String cover;
    /**
     * Boxed, so setSelected can store null, and getSelected would then return null.
     */
    private Boolean selected = false;
    private String statId;
    private String extraInfo;
    private int commentCount = 0;
    private int wordCount = 0;
    private BookBottomModelCreator bottomModelCreator;
    /**
     * Starts as an empty list. setTagItems replaces the reference and may also set it to null.
     */
    private List<BaseSingleTagItemModel> tagItems = new ArrayList<BaseSingleTagItemModel>();


    public SingleBookModel(String bid) {
        super(bid);
    }

    public int getCommentCount(){
        return commentCount;
    }
    /**
     * Created on the first call and cached for later calls.
     */
    public BookBottomModelCreator getBottomModelCreator(){
        if (bottomModelCreator == null)
            bottomModelCreator = new BookBottomModelCreator(this);
        return bottomModelCreator;
    }
    public int getWordCount(){
        return wordCount;
    }

    public List<BaseSingleTagItemModel> getTagItems(){
        return tagItems;
    }
    public String getExtraInfo(){
        return extraInfo;
    }

    private String category;

    public SingleBookModel setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Stores into the subtitle field inherited from the base model.
     */
    public void setSubtitle(String subtitle) { this.subtitle = subtitle;
    }

    /** The book's description as the list entry gives it. */
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Line breaks are stripped only from non-empty titles, so "A\r\nB" becomes "AB". null and
     * empty titles are stored unchanged.
     */
    public void setTitle(String title) {
        this.title = title;
        if (!TextUtils.isEmpty(title)) {
            this.title = this.title.replaceAll("\n", "");
            this.title = this.title.replaceAll("\r", "");
        }
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setStatId(String statId) {
        this.statId = statId;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public void setTagItems(List<BaseSingleTagItemModel> tagItems) {
        this.tagItems = tagItems;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public void collect(DataSet dataSet) {
        // Base collection runs first, then cl and x2 are added.
        super.collect(dataSet);
        // With no stat id set, the parsed origin is used and stored, so later calls reuse that
        // value. String.valueOf turns an id that is still null into the text null.
        if (statId == null) statId = getParsedOrigin();
        dataSet.put("cl", String.valueOf(statId));
        dataSet.put("x2", "2");
    }

    public String getTitle() {
        return title;
    }
    public String getAuthor() {
        return author;
    }
    public String getCover() {
        return cover;
    }
    public Boolean getSelected() {
        return selected;
    }

    /**
     * The cover's corner mark: 10 free, 11 discount, 13 finished, 14 VIP (set from the feed's
     * "cornermark").
     */
    public int coverTag;

    /** How many readers read the book and how many collected it; -1 while the feed gave none. */
    private int readCount = -1;
    private int collectionCount = -1;

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }
}
