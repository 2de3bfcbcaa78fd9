/*
 * Stores per-user preferences in the KVStorage named by NAME: the last sort type chosen on several
 * comment and club lists, first-time flags, the first start page and a per-user migration dialog
 * flag. Every getter reads through getStorage(NAME) with a default for a missing key, and every
 * setter writes through getEditor(NAME) and commit. Sort types and the start page pass true as
 * commit's second argument; the boolean flags pass false.
 */
package com.xx.reader.config;

import com.ixlefen.component.kvstorage.KVStorage;

public class XXUserConfig extends KVStorage {

    /**
     * These strings are the stored key names; changing one leaves values saved under the old name
     * unreachable.
     */
    interface Key {
        String LAST_BOOK_COMMENT_SORT_TYPE = "last_book_comment_sort_type";
        String LAST_GOLDEN_SENTENCE_COMMENT_SORT_TYPE = "last_golden_sentence_comment_sort_type";

        String LAST_BOOK_CLUB_AUTHOR_SORT_TYPE = "last_book_club_author_sort_type";
        String LAST_BOOK_CLUB_ALL_SORT_TYPE = "last_book_club_all_sort_type";
        String LAST_BOOK_CLUB_CREAM_SORT_TYPE = "last_book_club_cream_sort_type";

        String LAST_BOOK_CLUB_FAN_SORT_TYPE = "last_book_club_fan_sort_type";
        String LAST_POST_DETAIL_COMMENT_SORT_TYPE = "last_post_detail_comment_sort_type";

        String IS_FIRST_POST_BOOK_COMMENT = "is_first_post_book_comment";
        String IS_FIRST_ADD_SHELF = "is_first_add_shelf";
        String FIRST_START_PAGE = "first_start_page";
        String LAST_PARAGRAPH_COMMENT_SORT_TYPE = "last_paragraph_comment_sort_type";
    }


    public static String getFirstStartPage() {
        // Defaults to an empty string when no page has been stored.
        return getStorage(NAME).getString(XXUserConfig.Key.FIRST_START_PAGE, "");
    }

    public static void setFirstStartPage(String firstStartPage) {
        commit(getEditor(NAME).putString(XXUserConfig.Key.FIRST_START_PAGE, firstStartPage), true);
    }

    public static int getGoldenSentenceCommentSortType() {
        // Defaults to 1 when nothing is stored; the author and post-detail sort types share this
        // default, while the other sort types default to 5.
        return getStorage(NAME).getInt(Key.LAST_GOLDEN_SENTENCE_COMMENT_SORT_TYPE, 1);
    }

    public static void setGoldenSentenceCommentSortType(int sortType) {
        commit(getEditor(NAME).putInt(Key.LAST_GOLDEN_SENTENCE_COMMENT_SORT_TYPE, sortType), true);
    }

    public static int getBookClubAuthorSortType() {
        return getStorage(NAME).getInt(Key.LAST_BOOK_CLUB_AUTHOR_SORT_TYPE, 1);
    }

    public static int getBookClubAllSortType() {
        return getStorage(NAME).getInt(Key.LAST_BOOK_CLUB_ALL_SORT_TYPE, 5);
    }

    public static int getBookClubCreamSortType() {
        return getStorage(NAME).getInt(Key.LAST_BOOK_CLUB_CREAM_SORT_TYPE, 5);
    }

    public static int getParagraphCommentSortType() {
        return getStorage(NAME).getInt(Key.LAST_PARAGRAPH_COMMENT_SORT_TYPE, 5);
    }

    public static void setParagraphCommentSortType(int sortType) {
        commit(getEditor(NAME).putInt(Key.LAST_PARAGRAPH_COMMENT_SORT_TYPE, sortType), true);
    }

    public static void setBookClubAuthorSortType(int sortType) {
        commit(getEditor(NAME).putInt(Key.LAST_BOOK_CLUB_AUTHOR_SORT_TYPE, sortType), true);
    }

    public static void setBookClubAllSortType(int sortType) {
        commit(getEditor(NAME).putInt(Key.LAST_BOOK_CLUB_ALL_SORT_TYPE, sortType), true);
    }

    public static void setBookClubCreamSortType(int sortType) {
        commit(getEditor(NAME).putInt(Key.LAST_BOOK_CLUB_CREAM_SORT_TYPE, sortType), true);
    }

    public static int getBookClubFanSortType() {
        return getStorage(NAME).getInt(Key.LAST_BOOK_CLUB_FAN_SORT_TYPE, 5);
    }

    public static void setBookClubFanSortType(int sortType) {
        commit(getEditor(NAME).putInt(Key.LAST_BOOK_CLUB_FAN_SORT_TYPE, sortType), true);
    }

    public static int getBookCommentSortType() {
        return getStorage(NAME).getInt(Key.LAST_BOOK_COMMENT_SORT_TYPE, 5);
    }

    public static int getPostDetailCommentSortType() {
        return getStorage(NAME).getInt(Key.LAST_POST_DETAIL_COMMENT_SORT_TYPE, 1);
    }

    public static boolean isFirstPostBookComment() {
        // Defaults to true, so a user with no stored value counts as first-time until false is
        // committed.
        return getStorage(NAME).getBoolean(Key.IS_FIRST_POST_BOOK_COMMENT, true);
    }

    public static void setFirstPostBookComment(boolean isFirstPostBookComment) {
        commit(getEditor(NAME).putBoolean(Key.IS_FIRST_POST_BOOK_COMMENT, isFirstPostBookComment), false);
    }

    /** True until the first add to the shelf from a book page has stored false. */
    public static boolean isFirstAddShelf() {
        return getStorage(NAME).getBoolean(Key.IS_FIRST_ADD_SHELF, true);
    }

    public static void setFirstAddShelf(boolean isFirstAddShelf) {
        commit(getEditor(NAME).putBoolean(Key.IS_FIRST_ADD_SHELF, isFirstAddShelf), false);
    }

    public static void setBookCommentSortType(int sortType) {
        commit(getEditor(NAME).putInt(Key.LAST_BOOK_COMMENT_SORT_TYPE, sortType), true);
    }

    public static void setPostDetailCommentSortType(int sortType) {
        commit(getEditor(NAME).putInt(Key.LAST_POST_DETAIL_COMMENT_SORT_TYPE, sortType), true);
    }


    /**
     * Name of the KVStorage that every accessor in this class reads and writes.
     */
    private static final String NAME = "xx_user_config";


    public static void setOldUserMigrationDialogShown(String uuuid,boolean isShown) {
        // The key is the fixed prefix plus the id, so each id gets its own flag; e.g. id "42" uses
        // "has_shown_old_user_migration_dialog_42".
        commit(getEditor(NAME).putBoolean("has_shown_old_user_migration_dialog_"+uuuid, isShown), false);
    }

    public static boolean hasShownOldUserMigrationDialog(String uuid) {
        // Must be given the same id the setter used; an id that was never set reads as false.
        return getStorage(NAME).getBoolean("has_shown_old_user_migration_dialog_"+uuid,false);
    }


}
