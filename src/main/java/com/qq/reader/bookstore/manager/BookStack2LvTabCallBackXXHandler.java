/*
 * Handler variant that only changes the class used for default tabs from buildDefaultTabs;
 * category tabs and the zip tab still use NativePageFragmentForLeftTab.
 */
package com.qq.reader.bookstore.manager;

import com.qq.reader.bookstore.fragment.xx.NativePageFragmentForXXLeftTab;

public class BookStack2LvTabCallBackXXHandler extends BookStack2LvTabCallbackHandler {
    public BookStack2LvTabCallBackXXHandler(IUpdateListener listener) {
        super(listener);
    }

    @Override
    public Class getTabFragmentClass() {
        return NativePageFragmentForXXLeftTab.class;
    }
}
