/*
 * Mutable result object that bundles a Vector of ReadPageInfo with two long ids. Its fields are
 * public and stay null or zero until a caller assigns them.
 */
package com.ixlefen.reader.framework.controller.buff;

import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.Vector;

public class PageBuffResult {

    public Vector<ReadPageInfo> pageBuff;

    public long firstId;

    public long endId;

    public PageBuffResult() {
    }

    @Override
    public String toString() {
        return "PageBuffResult{" +
                "pageBuff=" + pageBuff +
                ", firstId=" + firstId +
                ", endId=" + endId +
                '}';
    }
}
