package com.ixlefen.reader.framework.controller.event;

import android.graphics.PointF;

import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.Vector;

/**
 * Maps screen points and the visible state to page info for the touch manager.
 */
public interface IPageGetter {

    /**
     * get the read page info at the given point
     */
    ReadPageInfo getPageAt(PointF pointF);

    /**
     * get the current read pages list
     */
    Vector<ReadPageInfo> getCurrentPageList();
}
