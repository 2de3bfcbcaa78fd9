package com.qq.reader.widget;

import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

import java.util.HashMap;

/**
 * One tab of a paged screen: either a ready fragment (mFragment) or the fragment class to create
 * (cls), its fragment tag, the tab title, the arguments handed to the fragment and a red-dot flag.
 */
public class TabInfo implements java.io.Serializable {
    /** A ready fragment stays in this process: a tab sent in an intent ("tablist") carries its class. */
    public transient BaseFragment mFragment;
    public Class<?> cls;
    public String tag;
    public String title;
    public HashMap<String, Object> args;
    /** The tab's id from the server (a page's class id), matched against a jump's scene id. */
    public String id;
    private boolean showRedPoint;
    /** The tab's indicator art: a ".pag" animation or a day-mode image; empty for the plain indicator. */
    private String iconUrl;
    /** The night-mode image of the indicator art. */
    private String indicatorNightUrl;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIndicatorNightUrl() {
        return indicatorNightUrl;
    }

    public void setIndicatorNightUrl(String indicatorNightUrl) {
        this.indicatorNightUrl = indicatorNightUrl;
    }
}
