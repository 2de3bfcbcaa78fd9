/*
 * Pairs the message list from one poll with the config sent alongside it; both fields only have
 * getters.
 */
package com.xx.reader.worldnews;

import java.util.List;

/**
 * 一次轮询的结果：新的消息列表与下发的轮询配置（可为空）
 */
public class CloudDataCompose<T extends BaseWorldNewsEntity> {
    private List<T> data;
    private NewsConfig config;

    public List<T> getData() {
        return data;
    }

    public NewsConfig getConfig() {
        return config;
    }
}
