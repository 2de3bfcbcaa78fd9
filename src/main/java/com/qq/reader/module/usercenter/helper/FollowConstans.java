/*
 * Constant sets for the follow flow: the resource strings and protocol ints sent with follow
 * requests, and the status codes that replies return and rows render.
 */
package com.qq.reader.module.usercenter.helper;

public class FollowConstans {
    /**
     * String forms sent as the source of follow and unfollow tasks; READER pairs with
     * FollowProtocolType.READER and AUTHOR with FollowProtocolType.AUTHOR.
     */
    public static class UniFollowResoure {
        public static final String READER = "1";
        public static final String AUTHOR = "2";

    }

    public static class FollowProtocolType {   //关注协议类型
        public static final int READER = 1;  //读者
        public static final int AUTHOR = 2;   //作者
    }

    public static class CurrentFollowStatus {//关注状态
        public static final int NOT_FOLLOWED = 0; // 未关注
        public static final int READER_FOLLOWED = 1; // 已关注
        public static final int FOLLOW_EACH = 2; // 互相关注
        public static final int FOLLOW_DISSABLED = 3; // 隐藏关注按钮
    }

    public static class StatFollowSource {
    }

    public static class ParamsKey {
    }

}
