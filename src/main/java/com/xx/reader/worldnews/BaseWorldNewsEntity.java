/*
 * Mutable bean for fields every world news entry shares; until a setter runs, id is null while
 * type and createTime are zero.
 */
package com.xx.reader.worldnews;

/**
 * 一条世界消息（全站播报）的公共部分：唯一 id、类型、创建时间（毫秒）
 */
public class BaseWorldNewsEntity {
    private String id;
    private int type;
    private long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
