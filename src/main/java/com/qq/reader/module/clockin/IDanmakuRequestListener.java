/*
 * Receives either a page of loaded danmaku with its cursor and hasNext flag, or a failure code and
 * message.
 */
package com.qq.reader.module.clockin;

import com.qq.reader.module.danmaku.entity.Danmaku;

import java.util.List;

public interface IDanmakuRequestListener<T extends Danmaku> {
    void onDataLoaded(List<T> dmList, String cursor, boolean hasNext);

    void onFailed(int code, String msg);
}
