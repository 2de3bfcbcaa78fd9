package com.qq.reader.widget;

import java.util.HashMap;
import java.util.List;

/**
 * One tab title that folds several inner tabs: the title opens a menu of the inner tabs, and the
 * selected inner tab is what the tab shows.
 */
public class ZipTabInfo extends TabInfo {
    private final List<TabInfo> innerTabInfoList;
    private int selectIndex;

    public ZipTabInfo(Class<?> cls, String tag, String title, HashMap<String, Object> args,
                      List<TabInfo> innerTabInfoList, int selectIndex) {
        super(cls, tag, title, args);
        this.innerTabInfoList = innerTabInfoList;
        this.selectIndex = selectIndex;
    }

    public List<TabInfo> getInnerTabInfoList() {
        return innerTabInfoList;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
