// Stand-in for Tencent's theme library (com.tencent.theme): the older spelling of ISkinnableActivityProcessor,
// kept as a sub-type so both names fit the same callers.
package com.tencent.theme;

public interface ISkinnableActivityProcesser extends ISkinnableActivityProcessor {
    interface Callback extends ISkinnableActivityProcessor.Callback {
    }
}
