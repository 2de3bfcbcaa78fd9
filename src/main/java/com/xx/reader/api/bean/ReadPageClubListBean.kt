package com.xx.reader.api.bean

import java.io.Serializable

/**
 * The book club as the read page shows it: post count, a description and the latest posts.
 */
class ReadPageClubListBean : Serializable {
    var data: Data? = null

    class Data : Serializable {
        var postCount: Int? = null
        var desc: String? = null
        var postList: List<Post>? = null
    }

    class Post : Serializable {
        var postId: String? = null
        var postType: String? = null
        var postTitle: String? = null
        var postContent: String? = null
        var spContentType: Int? = null
        var essence: Boolean = false
        var user: User? = null
    }

    class User : Serializable {
        var name: String? = null
        var avatar: String? = null
    }
}
