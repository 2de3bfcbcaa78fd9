package com.qq.reader.statistics.utils;

import com.qq.reader.statistics.analyze.entity.ViewPathInfo;

/** Receives the path of a view once it has been worked out. */
public interface PathInfoCallback {
    void onPathInfo(ViewPathInfo info);
}
