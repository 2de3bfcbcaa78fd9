package com.qq.reader.module.bookstore.qnative.fragment;

/**
 * The list of a book's surroundings (page "book_surrounding", NativeServerPageOfSurroundingAll):
 * one page of surrounding cards, refreshed by pulling down, with no next page to load.
 */
public class NativePageFragmentForSurroundingAll extends NativePageFragmentforOther {
}
