/*
 * Empty common supertype that the limit-free, ticket and VIP reward info classes extend.
 */
package com.qq.reader.module.bookshelf.signup.model.rewardinfo;

public class BaseRewardInfo{}
