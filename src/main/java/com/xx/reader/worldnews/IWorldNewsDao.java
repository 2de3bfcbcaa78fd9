package com.xx.reader.worldnews;

import java.util.List;

public interface IWorldNewsDao<T extends BaseWorldNewsEntity> {
    T getFirst();

    /**
     * 查询列表
     * @param type 类型
     * @return 条目列表
     */
    List<T> queryByType(int type);

    List<T> queryByKey(String key);

    /**
     * 插入
     * @param list 待插入的列表
     * @return 插入数目
     */
    long insertAll(List<T> list);

    /**
     * 计算数目
     * @return 条目数目
     */
    int count();

    /**
     * The world_news table keeps unique_id unique, so against it this count is 0 or 1.
     */
    int countByUniqueId(String uniqueId);
}
