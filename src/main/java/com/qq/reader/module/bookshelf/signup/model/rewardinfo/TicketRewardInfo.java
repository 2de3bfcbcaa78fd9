/*
 * Ticket reward type that adds nothing to the empty BaseRewardInfo.
 */
package com.qq.reader.module.bookshelf.signup.model.rewardinfo;

public class TicketRewardInfo extends BaseRewardInfo {
}
