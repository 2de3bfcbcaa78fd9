package com.qq.reader.module.sns.fansclub.views.manager;

import com.qq.reader.module.sns.fansclub.views.FansProfileView;

/**
 * 粉丝动态数据结构，代表了某个人的动态变化
 */
public class FansDynamicData extends FansProfileView.FansProfileBean {
    /**
     * Picks the item style: 2 is the join entry, while 1 and 3 bind a profile without card.
     */
    public int type;
    public String actionUrl;
    public int sortOrder;
    /**
     * <0 时不可加入
     */
    public int joinState;
    /** The role the member holds in the club, as the server names it. */
    public String roleName;
}
