package com.qq.reader.module.bookstore.qnative.fragment;

/**
 * The fragment that shows a tag's book list page (NativeServerPageOfLabel), a category book list
 * narrowed to one tag.
 */
public class NativePageFragmentforLabel extends NativePageFragmentforClassify {
}
