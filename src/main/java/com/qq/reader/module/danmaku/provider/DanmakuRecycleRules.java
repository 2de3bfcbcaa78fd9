/*
 * Decides for each danmaku whether it is recycled; the config default answers true.
 */
package com.qq.reader.module.danmaku.provider;

import com.qq.reader.module.danmaku.entity.Danmaku;

public interface DanmakuRecycleRules {
    boolean shouldRecycle(Danmaku item);
}
