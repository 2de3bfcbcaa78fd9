/*
 * Holds the values parsed from the "my book lists" server reply: limits on creating lists and
 * subscriptions, authority flags and text, ad text, and the user's book lists. Every field starts
 * at Java's default (0 or null) until its setter runs. The setters for ad icon, icon, msg, tips
 * and VIP level have empty bodies, so those values are not kept and have no getters.
 */
package com.qq.reader.module.booklist.mybooklist.model;

import com.qq.reader.module.booklist.common.BookList;

import java.util.ArrayList;

public class MyBookListModel {
    private int actLimitCreateNum;

    private String adTxt;

    /**
     * Stays null when the reply has no "bookSheetList" array or an empty one, so readers must
     * check for null rather than for an empty list.
     */
    private ArrayList<BookList> bookSheetList;

    /**
     * The parser in NativeServerPageOfMyBookList never calls setBookList, so this stays null on
     * the models it builds.
     */
    private BookList bookList = null;


    private int code;
    /**
     * Filled from "haveHonor" with an explicit default of 0 when the key is absent.
     */
    private int haveHonor;


    private int isVIPOrLVAuthorityFlag;

    private int limitCreateNum;

    /**
     * The parser also copies this value into every parsed BookList as its maximum book count.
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

    public void setNormalLimitCreateNum(int normalLimitCreateNum) {
        this.normalLimitCreateNum = normalLimitCreateNum;
    }

    public void setTodayLimitSubNum(int todayLimitSubNum) {
        this.todayLimitSubNum = todayLimitSubNum;
    }

    public void setTodaySubNum(int todaySubNum) {
        this.todaySubNum = todaySubNum;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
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

    public void setActLimitCreateNum(int actLimitCreateNum) {
        this.actLimitCreateNum = actLimitCreateNum;
    }

    public void setAdTxt(String adTxt) {
        this.adTxt = adTxt;
    }

    public void setBookSheetList(ArrayList<BookList> bookSheetList) {
        this.bookSheetList = bookSheetList;
    }

    /**
     * Empty body: the argument is dropped, so the model keeps no ad icon.
     */
    public void setAdIcon(String adIcon) {
    }

    public void setIcon(String icon) {
    }

    public void setMsg(String msg) {
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setBookList(BookList bookList) {
        this.bookList = bookList;
    }

    public void setHaveHonor(int haveHonor) {
        this.haveHonor = haveHonor;
    }

    public void setIsVIPOrLVAuthorityFlag(int isVIPOrLVAuthorityFlag) {
        this.isVIPOrLVAuthorityFlag = isVIPOrLVAuthorityFlag;
    }

    public void setLimitCreateNum(int limitCreateNum) {
        this.limitCreateNum = limitCreateNum;
    }

    public void setMaxAddBooksNum(int maxAddBooksNum) {
        this.maxAddBooksNum = maxAddBooksNum;
    }

    public void setTips(String tips) {
    }

    /**
     * Empty body: the VIP level passed in is not stored anywhere.
     */
    public void setVipLevel(int vipLevel) {
    }
}
