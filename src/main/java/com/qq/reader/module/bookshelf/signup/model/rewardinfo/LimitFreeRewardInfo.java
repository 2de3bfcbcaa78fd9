/*
 * Limit-free reward data whose jumpUrl is the page that LimitFreeRewardJumpClickListener opens.
 */
package com.qq.reader.module.bookshelf.signup.model.rewardinfo;

public class LimitFreeRewardInfo extends BaseRewardInfo {

    String jumpUrl;

}
