package com.xx.reader.worldnews;

import android.content.Context;
import android.view.View;

public interface IAnimViewFactory<T extends BaseWorldNewsEntity> {
    /**
     * 实现工厂。返回对应的{@link AbsWorldNewsAnimView}
     * @param context  context参数
     * @param t 泛型参数。待绑定的
     * @param config 配置项
     * @return 回调结果。
     */
    AbsWorldNewsAnimView createAnimView(Context context, T t, NewsConfig.TypeConfig config);

    /**
     * Builds a plain view from one string value, without an entity or type config.
     */
    View createView(Context context, String value);
}
