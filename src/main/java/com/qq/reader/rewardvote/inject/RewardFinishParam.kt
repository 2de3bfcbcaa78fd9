package com.qq.reader.rewardvote.inject

import android.graphics.drawable.Drawable
import com.qq.reader.activity.ReaderBaseActivity

/**
 * 完成回调，检查弹窗属性
 * @param dialog  必须参数
 * @param rewardCode  元宝/推荐数
 * @param drawable  icon
 * @param resMsg1  标题
 * @param resMsg2  正文详情描述
 * @param authorName  按钮文案-确认按钮
 * @param nickHeadUrl  按钮文案-取消按钮
 * @param animationUrl  底部文案
 * @param imageUrl  应援榜入口文案
 * @param rewardInfoBtnTxt  特殊补充信息
 * @param bigMoney  元宝数
 * @param worldMsgType  在线排行
 * @param bid  小标题
 * @param bookName  消息
 * @param uuid  注释说明
 * @param firstRewardRole  分数
 * @param giftRoleID  标签
 */
class RewardFinishParam(
    val dialog: ReaderBaseActivity,
    val rewardCode: Int?,
    val drawable: Drawable?,
    val resMsg1: String?,
    val resMsg2: String?,
    val authorName: String?,
    val nickHeadUrl: String?,
    val animationUrl: String?,
    val imageUrl: String?,
    val rewardInfoBtnTxt: String?,
    val bigMoney: Int?,
    val worldMsgType: Int?,
    val bid: String?,
    val bookName: String?,
    val uuid: String?,
    val firstRewardRole: Int?,
    val giftRoleID:String?
) : BaseFinishParam() {
    /**
     * Not a constructor parameter, so it starts null and must be assigned separately after the
     * object is built.
     */
    var dismissListener: ((DialogDismissParam) -> Unit)? = null
}
