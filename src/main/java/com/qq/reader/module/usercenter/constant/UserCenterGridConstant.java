/*
 * Integer type codes for user-centre grid entries, matched against the "type" of each grid in the
 * server JSON and used as map keys in UserCenterGridController.
 */
package com.qq.reader.module.usercenter.constant;

public class UserCenterGridConstant {
    public static final int GRID_TYPE_FANS_AII = 1;
    public static final int GRID_TYPE_MOMENTS_ALL = 2;
    public static final int GRID_TYPE_AUTHOR_ALL_PLODUCTS = 3;
    public static final int GRID_TYPE_USER_MESSAGE = 4;
    public static final int GRID_TYPE_FANS_LEVEL = 5;
    public static final int GRID_TYPE_NET_COMIC_RECORD = 6;
    public static final int GRID_TYPE_BOOK_LIST = 7;
    public static final int GRID_TYPE_USER_COMMENTS = 8;
    public static final int GRID_TYPE_MASTER = 9;
    public static final int GRID_TYPE_FOLLOW_BOOKSHELF = 10;
    public static final int GRID_TYPE_STAR_BOOKSHELF = 11;
    public static final int GRID_TYPE_BECOME_AUTHOR = 12;
    /**
     * The numbering skips 13 here and 15 below; a grid with either type finds no default entry in
     * UserCenterGridController.
     */
    public static final int GRID_TYPE_MY_GAMES = 14;
    public static final int GRID_TYPE_VIP_CARD_FACE = 16;
    public static final int GRID_TYPE_HONOUR = 17;
    public static final int GRID_TYPE_CARD = 18;
    public static final int GRID_TYPE_WELFARE = 19;
    public static final int GRID_TYPE_HELP_CENTER = 20;

}
