/*
 * Holds one statistics event as a plain bean that callers fill field by field before reporting.
 * The fake-page flag and the data set have no setters. clone gives a copy whose fields start equal
 * but whose DataSet is a separate map, so either one can gain fields without touching the other.
 */
package com.qq.reader.statistics;

import com.qq.reader.statistics.data.DataSet;

/** One statistics event (click, exposure, page): where it happened and the collected fields. */
public class Event implements Cloneable {
    private long timestamp;
    private String fullPath;
    private String digestViewPath;
    private String digestPagePath;
    private String digestLocationPath;
    private String ownerName;
    private String pagePath;
    private String viewPath;
    private String locationPath;
    private int indexInParent;
    private String version;
    private String action;
    /**
     * This flag can only be switched on. A new event starts false, and a cloned event keeps the
     * source's value.
     */
    private boolean fakePage;
    /**
     * Only clone assigns this field again, so getDataSet does not return null.
     */
    private DataSet dataSet = new DataSet();

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public String getFullPath() { return fullPath; }
    public void setFullPath(String fullPath) { this.fullPath = fullPath; }
    public String getDigestViewPath() { return digestViewPath; }
    public void setDigestViewPath(String v) { this.digestViewPath = v; }
    public String getDigestPagePath() { return digestPagePath; }
    public void setDigestPagePath(String v) { this.digestPagePath = v; }
    public String getDigestLocationPath() { return digestLocationPath; }
    public void setDigestLocationPath(String v) { this.digestLocationPath = v; }
    public String getOwnerName() { return ownerName; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
    public String getPagePath() { return pagePath; }
    public void setPagePath(String pagePath) { this.pagePath = pagePath; }
    public String getViewPath() { return viewPath; }
    public void setViewPath(String viewPath) { this.viewPath = viewPath; }
    public String getLocationPath() { return locationPath; }
    public void setLocationPath(String locationPath) { this.locationPath = locationPath; }
    public int getIndexInParent() { return indexInParent; }
    public void setIndexInParent(int indexInParent) { this.indexInParent = indexInParent; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public boolean isFakePage() { return fakePage; }
    public void markFakePage() { this.fakePage = true; }
    public DataSet getDataSet() { return dataSet; }

    /** A copy whose DataSet is its own. */
    @Override
    public Event clone() {
        try {
            // super.clone copies every field as it is. Sharing the strings does no harm because
            // they are immutable, but dataSet would still point at the source's map.
            Event e = (Event) super.clone();
            // A fresh DataSet is filled by putting each key and value, so later puts on the copy
            // and on the original stay apart.
            e.dataSet = new DataSet();
            for (java.util.Map.Entry<String, String> en : dataSet.getData().entrySet()) {
                e.dataSet.put(en.getKey(), en.getValue());
            }
            return e;
        } catch (CloneNotSupportedException ex) {
            // Event implements Cloneable, so this path is not expected to run. It turns the
            // checked exception into an unchecked error.
            throw new AssertionError(ex);
        }
    }

    @Override
    public String toString() {
        return "Event{" + action + " " + fullPath + " " + dataSet + "}";
    }
}
