package com.qq.reader.rewardvote.model

import androidx.annotation.ColorInt

/**
 * 描述类的弹窗信息
 *
 * @param title：标题
 * @param subtitle：主描述/主文案
 * @param description：主描述/主文案
 * @param note：注释/说明
 * @param button：按钮
 * @param hint：特殊提示
 * @param label：文本标签
 * @param caption：简短文本，辅助信息
 * @param footer：底部跳转入口说明文本
 * @param color：颜色值
 */
class DescriptionPwModel(
    val title: String? = null,
    val subtitle: String? = null,
    val description: String? = null,
    val note: String? = null,
    val button: String? = null,
    val hint: String? = null,
    val label: String? = null,
    val caption: String? = null,
    val footer: String? = null,
    @ColorInt val color:Int? = null
)
