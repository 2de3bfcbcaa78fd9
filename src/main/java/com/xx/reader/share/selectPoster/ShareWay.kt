/*
 * Lists each share target with its label, icon and channel number.
 */
package com.xx.reader.share.selectPoster

import com.xx.reader.R

enum class ShareWay(
    var text: String,
    var resId: Int,
    var channelId: Int
) {
    /**
     * -1 marks saving locally; the other targets use 0 through 5.
     */
    LOCAL_SAVE("保存图片",R.drawable.xx_read_page_download,-1),
    WX_CIRCLE("朋友圈",R.drawable.ic_share_friend_circle, 0),
    WX_FRIEND("微信好友",R.drawable.ic_share_wechat, 1),
    QQ_FRIEND("QQ好友", R.drawable.ic_share_qq, 2),
    QQ_ZONE("QQ空间", R.drawable.ic_share_qq_space, 3),
    WEIBO("微博", R.drawable.ic_share_weibo, 4),
    MORE("更多", R.drawable.ic_share_more, 5);
}
