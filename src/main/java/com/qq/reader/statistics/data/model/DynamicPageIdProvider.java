/*
 * Supplies a page id that the implementer computes on demand.
 */
package com.qq.reader.statistics.data.model;

public interface DynamicPageIdProvider {
    String getDynamicPageId();
}
