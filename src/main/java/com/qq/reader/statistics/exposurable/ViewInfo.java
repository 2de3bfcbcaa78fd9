/*
 * Exposure record for a single view that adds its tag, attribution, own event, reported, ignored
 * and visible flags, and a link to the owning PageInfo; all are plain fields set and read by
 * callers without checks.
 */
package com.qq.reader.statistics.exposurable;

import android.graphics.Rect;

import com.qq.reader.statistics.Event;
import com.qq.reader.statistics.analyze.entity.ViewAttributionInfo;

public class ViewInfo extends ExposureInfo {

    private String viewTag;
    private ViewAttributionInfo attribution;
    private Event viewEvent;
    private boolean reported;
    private boolean ignored;
    private boolean visible;
    private Rect viewBounds = new Rect();
    private PageInfo pageInfo;//归属页面信息


    public ViewInfo(Object target) {
        super(target);
    }

    /**
     * Stores the reference as given, unlike the base setEvent, which keeps a clone.
     */
    public void setViewEvent(Event viewEvent) {
        this.viewEvent = viewEvent;
    }

    public void setViewTag(String viewTag) {
        this.viewTag = viewTag;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }


    public void setAttribution(ViewAttributionInfo attribution) {
        this.attribution = attribution;
    }

    @Override
    public void reset() {
        super.reset();
        pageInfo = null;
        reported = ignored = false;
        attribution = null;
        viewTag = null;
        visible = false;
    }

    public Event getViewEvent() {
        return viewEvent;
    }

    public String getViewTag() {
        return viewTag;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public ViewAttributionInfo getAttribution() {
        return attribution;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public boolean isReported() {
        return reported;
    }

    public boolean isVisible() {
        return visible;
    }

}
