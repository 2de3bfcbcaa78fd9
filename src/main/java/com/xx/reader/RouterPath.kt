/*
 * Holds the route strings that the page frame launcher resolves, grouped into nested objects by
 * feature, so callers write paths such as RouterPath.Comment.comment_detail.
 */
package com.xx.reader

object RouterPath {
    /**
     * 承接各种页面
     */
    object PagePath {
        /**
         * This is the path MainBridge.jumpToPageFrame uses when the caller gives none; the page
         * shown then depends on the view model in the launch parameters.
         */
        const val common_fragment = "/book_store/common_fragment"
        const val book_search = "/mian_page/book_search"
    }

    /**
     * 勋章
     */
    object My {
        const val mymedal = "/user_center/medal"
    }

    /**
     * 作者主页相关
     */
    object Author {
        const val infoPage = "/author/homepage_info"
        const val list = "/author/follow_list"
    }

    /**
     * 作品荣誉
     */
    object Honor

    /**
     * 用户最近在读
     */
    object ProfileHistory {
        const val profileHistoryPage = "/bookBrowse/profile_history"
    }

    /**
     * 书评和段评详情页
     */
    object Comment {
        // 书评详情
        const val comment_detail = "/book_comment/detail"

        // 书评列表
        const val comment_list = "/book_comment/list"

        // 段评详情页
        const val para_comment_detail = "/para_comment/detail"
    }

    object BookStore {
        const val reviewerDetail = "/bookstore/reviewer_detail"
        const val rank = "/bookstore/rank"
        const val zone = "/bookstore/zone"
    }

    object Role {
        const val rolePrivilege = "/role/role_privilege"
    }

    object HomePage {
        //书单卡片
        const val recommend_detail = "/homepage/recommend_detail"
    }

}
