package com.qq.reader.module.bookstore.secondpage.fragment;

import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;

/**
 * The fragment of a second-page column (NativeServerPageOfSecondColumn): the column's cards in
 * the native list page; the column's tabs (the page's rank info) go to the screen through the
 * page rank info listener.
 */
public class NativePageFragmentForSecondColumn extends NativePageFragmentforOther {
}
