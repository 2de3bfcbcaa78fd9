package com.qq.reader.module.booklist.mybooklist.model;

import com.qq.reader.module.booklist.common.BookList;

import java.util.ArrayList;

/**
 * Holds one parsed my-book-list response. When NativeServerPageOfMyBookList fills it, an int whose
 * key is absent reads 0 and a String reads "", because the page uses optInt and optString.
 */
public class MyBookListModel {
    private int actLimitCreateNum;

    private String adTxt;

    /**
     * Null, not an empty list, when the response has no bookSheetList array or the array is empty,
     * so callers must null-check.
     */
    private ArrayList<BookList> bookSheetList;

    /**
     * Null until setBookList is called. The list-page parsing never calls it.
     */
    private BookList bookList = null;


    private int code;
    private int haveHonor;


    private int isVIPOrLVAuthorityFlag;

    private int limitCreateNum;

    /**
     * During parsing this same value is also copied into every BookList as its max book count.
     */
    private int maxAddBooksNum;

    private String noAuthorityDesc;

    private int normalLimitCreateNum;

    private int todayLimitSubNum;
    private int todaySubNum;
    private int userStatus;

    public void setNoAuthorityDesc(String noAuthorityDesc) {
        this.noAuthorityDesc = noAuthorityDesc;
    }

    public void setNormalLimitCreateNum(int i) {
        this.normalLimitCreateNum = i;
    }

    public void setTodayLimitSubNum(int i) {
        this.todayLimitSubNum = i;
    }

    public void setTodaySubNum(int i) {
        this.todaySubNum = i;
    }

    public void setUserStatus(int i) {
        this.userStatus = i;
    }

    public int getActLimitCreateNum() {
        return this.actLimitCreateNum;
    }

    public String getAdTxt() {
        return this.adTxt;
    }

    public ArrayList<BookList> getBookSheetList() {
        return this.bookSheetList;
    }

    public int getCode() {
        return this.code;
    }

    public BookList getBookList() {
        return bookList;
    }

    public int getHaveHonor() {
        return haveHonor;
    }

    public int getIsVIPOrLVAuthorityFlag() {
        return this.isVIPOrLVAuthorityFlag;
    }

    public int getLimitCreateNum() {
        return this.limitCreateNum;
    }

    public int getMaxAddBooksNum() {
        return this.maxAddBooksNum;
    }

    public String getNoAuthorityDesc() {
        return this.noAuthorityDesc;
    }

    public int getNormalLimitCreateNum() {
        return this.normalLimitCreateNum;
    }

    public int getTodayLimitSubNum() {
        return this.todayLimitSubNum;
    }

    public int getTodaySubNum() {
        return this.todaySubNum;
    }

    public int getUserStatus() {
        return this.userStatus;
    }

    public void setActLimitCreateNum(int i) {
        this.actLimitCreateNum = i;
    }

    public void setAdTxt(String str) {
        this.adTxt = str;
    }

    public void setBookSheetList(ArrayList<BookList> arrayList) {
        this.bookSheetList = arrayList;
    }

    public void setAdIcon(String str) {
    }

    public void setIcon(String str) {
    }

    public void setMsg(String str) {
    }

    public void setCode(int i) {
        this.code = i;
    }

    public void setBookList(BookList bookList1) {
        this.bookList = bookList1;
    }

    public void setHaveHonor(int i) {
        this.haveHonor = i;
    }

    public void setIsVIPOrLVAuthorityFlag(int i) {
        this.isVIPOrLVAuthorityFlag = i;
    }

    public void setLimitCreateNum(int i) {
        this.limitCreateNum = i;
    }

    public void setMaxAddBooksNum(int i) {
        this.maxAddBooksNum = i;
    }

    public void setTips(String str) {
    }

    public void setVipLevel(int i) {
    }
}
