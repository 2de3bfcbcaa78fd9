package com.xx.reader.worldnews;

/**
 * 是否显示接口。默认提供{@link DefaultDisplayStrategy}
 */
public interface DisplayStrategy {
    /**
     * 是否应该展示
     * @return 结果
     */
    boolean shouldDisplay();
}
