package com.qq.reader.common.stat.newstat;

import com.qq.reader.common.stat.newstat.model.IStatInfo;

/**
 * StatInfo接口，代表实现有自己StatInfo的UI对象
 *
 */
public interface IStat {

    /** 获取本级的StatInfo信息 */
    IStatInfo getStatInfo();

    /** 获取父级的Stat 类型 */
    IStat getParentStat();

}
