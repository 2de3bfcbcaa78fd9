package com.xx.reader.api.listener

/**
 * 段评发表评论页面点击回调监听
 */
interface ParaCommentPostDismissListener {

}
