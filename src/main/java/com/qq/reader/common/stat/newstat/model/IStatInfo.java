/*
 * One level of a stat chain, writing its own fields into a StatData.
 */
package com.qq.reader.common.stat.newstat.model;

import com.qq.reader.common.stat.newstat.StatData;

/**
 * StatInfo接口，将本级统计信息写入StatData
 *
 */
public interface IStatInfo {

    void apply(StatData data);

}
