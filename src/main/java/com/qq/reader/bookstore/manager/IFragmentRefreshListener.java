package com.qq.reader.bookstore.manager;

import java.util.HashMap;

/**
 * Fragment的刷新监听
 *
 */
public interface IFragmentRefreshListener {
    //刷新ui
    public void refreshUI();

    //更新数据
    public void updateData(HashMap<String, Object> map);

    //加载view 出错
    public void loadViewError();

    //清除数据
    public void clearData();
}
