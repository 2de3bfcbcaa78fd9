/*
 * Contract for encoding events for upload, paired through setReporter with an IEventReporter of
 * the same type M.
 */
package com.qq.reader.statistics.format;

import com.qq.reader.statistics.Event;
import com.qq.reader.statistics.IEventReporter;

/**
 * @description 用来格式化上传事件的数据生成函数
 */
public interface ISpiderOutputFormatter<M> {

    /**
     * 将事件数据编码生成为需要上传的格式数据
     */
    public void formatEvents(Event... mEvents);

    void setReporter(IEventReporter<M> reporter);

}
