/*
 * Left-tab page fragment named by BookStack2LvTabCallBackXXHandler for default tabs; it adds no
 * behaviour beyond its superclass.
 */
package com.qq.reader.bookstore.fragment.xx;

import com.qq.reader.bookstore.fragment.NativePageFragmentForLeftTab;

public class NativePageFragmentForXXLeftTab extends NativePageFragmentForLeftTab {
    @Override
    public void initView() {
        super.initView();
    }
}
