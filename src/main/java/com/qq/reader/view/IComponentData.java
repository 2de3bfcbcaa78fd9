package com.qq.reader.view;

import com.qq.reader.statistics.data.IStatistical;

/** Data shown by an IComponentView; it also fills the statistics of its view. */
public interface IComponentData extends IStatistical {
}
