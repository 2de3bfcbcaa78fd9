package com.qq.reader.widget;

import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

import java.util.HashMap;

/**
 * One tab of a paged screen: either a ready fragment (mFragment) or the fragment class to create
 * (cls), its fragment tag, the tab title, the arguments handed to the fragment and a red-dot flag.
 */
public class TabInfo {
    public BaseFragment mFragment;
    public Class<?> cls;
    public String tag;
    public String title;
    public HashMap<String, Object> args;
    private boolean showRedPoint;

    public TabInfo(BaseFragment fragment, String tag, String title, HashMap<String, Object> args) {
        this.mFragment = fragment;
        this.cls = fragment != null ? fragment.getClass() : null;
        this.tag = tag;
        this.title = title;
        this.args = args;
    }

    public TabInfo(Class<?> cls, String tag, String title, HashMap<String, Object> args) {
        this.cls = cls;
        this.tag = tag;
        this.title = title;
        this.args = args;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public HashMap<String, Object> getArgs() {
        return args;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
    }
}
