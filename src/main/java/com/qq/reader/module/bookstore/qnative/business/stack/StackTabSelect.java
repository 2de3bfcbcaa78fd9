package com.qq.reader.module.bookstore.qnative.business.stack;

/**
 * @Description: 书城分级页获取选中项的基础方法类
 **/
public interface StackTabSelect {
    //设置默认选中tab的actionId(一级tab)
    void setActionId(String actionId);

    //获取默认选中tab位置（一级tab）
    int getTabIndex();

    //设置默认选中tab的位置 （一级tab）
    void setTabIndex(int tabIndex);

    //获取默认子tab的位置（二级tab）
    int getSubTabIndex(int tabIndex);

    //获取actionId(一级tab)
    String getActionId();

    //获取榜单id(用于榜单指定分类)
    String getRankCateId();

    //获取配置时默认子tab的位置(二级tab)
    int getDefaultSubTabIndex(int tabIndex);

    //设置榜单id（用于榜单指定分类）
    void setRankCateId(String rankCateId);

    //设置默认子Tab的位置
    void setSubTabIndex(int subTabIndex);
}
