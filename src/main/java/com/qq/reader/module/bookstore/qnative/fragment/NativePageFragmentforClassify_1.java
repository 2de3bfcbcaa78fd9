package com.qq.reader.module.bookstore.qnative.fragment;

/**
 * The category book list fragment of the second UI style (DebugUIConfig.classifyUiStyle other
 * than 0).
 */
public class NativePageFragmentforClassify_1 extends NativePageFragmentforClassify {
}
