package com.qq.reader.module.bookstore.qnative.fragment;

/**
 * The fragment that shows a category's book list page (NativeServerPageOfClassify): a list that
 * pulls up to load the category's next books.
 */
public class NativePageFragmentforClassify extends NativePageFragmentForCanLoadMore {
}
