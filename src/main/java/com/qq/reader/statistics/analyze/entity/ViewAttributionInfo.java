package com.qq.reader.statistics.analyze.entity;

/** The page and list position an exposed view is attributed to. */
public class ViewAttributionInfo {
    public String pageId;
    public int position = -1;
}
