package com.qq.reader.rewardvote.inject

import android.graphics.drawable.Drawable
import com.qq.reader.activity.ReaderBaseActivity

/**
 * 完成回调，检查弹窗属性
 * @param activity  必须参数
 * @param amount  元宝/推荐数
 * @param icon  icon
 * @param title  标题
 * @param content  正文详情描述
 * @param confirmText  按钮文案-确认按钮
 * @param cancelText  按钮文案-取消按钮
 * @param footer  底部文案
 * @param hint  应援榜入口文案
 * @param extra  特殊补充信息
 * @param coinCount  元宝数
 * @param rank  在线排行
 * @param heading  小标题
 * @param message  消息
 * @param note  注释说明
 * @param score  分数
 * @param tag  标签
 */
class RewardFinishParam(
    val activity: ReaderBaseActivity,
    val amount: Int?,
    val icon: Drawable?,
    val title: String?,
    val content: String?,
    val confirmText: String?,
    val cancelText: String?,
    val footer: String?,
    val hint: String?,
    val extra: String?,
    val coinCount: Int?,
    val rank: Int?,
    val heading: String?,
    val message: String?,
    val note: String?,
    val score: Int?,
    val tag:String?
) : BaseFinishParam() {
    /**
     * Not a constructor parameter, so it starts null and must be assigned separately after the
     * object is built.
     */
    var dismissListener: ((DialogDismissParam) -> Unit)? = null
}
