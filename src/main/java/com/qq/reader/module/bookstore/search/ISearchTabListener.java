package com.qq.reader.module.bookstore.search;

/**
 * What a search tab bar tells its host: tabs clicked, selected, reselected, cancelled or reset,
 * the keyword the tabs search with, and the page shown under them. A host takes only the events
 * it needs; the rest do nothing.
 */
public interface ISearchTabListener {

    /** A tab was clicked; json holds the tab's action (actionId, actionTag). */
    default void onTabClick(String json) {
    }

    /** The tab already selected was clicked again. */
    default void onTabReselected() {
    }

    /** The selected tab moved from prePosition to position. */
    default void onTabChanged(int position, int prePosition) {
    }

    /** A tab's choice was confirmed; info describes the chosen items (a host that takes it as onTabClick hears it there). */
    default void onTabSelected(String info) {
        onTabClick(info);
    }

    /** A tab's choice was dismissed without confirming. */
    default void onTabCancel() {
    }

    /** The chosen index of a tab of the given type changed. */
    default void onTabIndexChanged(int type, int index) {
    }

    /** The tabs were put back to their first state. */
    default void onTabReset() {
    }

    /** The keyword the tabs search with changed. */
    default void onKeywordChanged(String keyword) {
    }

    /** The search was reset. */
    default void onReset() {
    }

    /** The page under the tabs showed another fragment or item. */
    default void onPageSelected(int fragmentIndex, int itemIndex) {
    }

    /** The tabs' picks changed; info is the search parameter (actionId, actionTag) to search with. */
    default void onTabSearch(String info) {
        onTabSelected(info);
    }

    /** A tab was clicked; state 0: it has no popup, 1: its popup shows, 2: its popup is hidden. */
    default void onTabClick(int tabIndex, int state) {
    }

    /** A tab's popup closed. */
    default void onPopDismissed() {
        onTabCancel();
    }

    /** A slot of the bar was pressed; state 0: it has no popup, 1: its popup shows, 2: its popup is hidden. */
    default void onTabStateChanged(int tabIndex, int state) {
        onTabClick(tabIndex, state);
    }

    /** The bar's picks changed; params are the search parameters to search with (the tabs' keyword). */
    default void onSearchParamsChanged(String params) {
        onKeywordChanged(params);
    }
}
