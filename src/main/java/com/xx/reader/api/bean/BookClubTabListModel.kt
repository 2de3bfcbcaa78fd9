/*
 * Serializable data holders for one book club tab page: the tab identity, post and role counts, a
 * paging flag, and lists of posts, pinned posts and roles. Each Post can carry a User, a
 * RoleInteract with its RoleName entries, and a list of Image sizes and URLs. Only
 * Post.postContent() has logic: it rewrites the stored content and returns a cleaned copy of it.
 */
package com.xx.reader.api.bean

import com.ixlefen.baseutil.YWStringUtils
import java.io.Serializable

class BookClubTabListModel : Serializable {
    var cbid: String = ""
    /**
     * Stays false unless set, so a model that never receives a value reports no further page.
     */
    var hasNext: Boolean = false
    var postCount: Int = 0
    /**
     * Nullable with no default list, so callers must treat null separately from an empty list; the
     * same holds for roleList and topPostList.
     */
    var postList: List<Post>? = null
    var roleCount: Int = 0
    var roleList: List<Role>? = null
    var roleListUrl: String? = null
    /**
     * Inferred as Int from the 0 default, unlike the String tab ids in BookClubTabModel.
     */
    var tabId = 0
    var tabName: String? = null
    var topPostList: List<TopPost>? = null

    class User : Serializable {
        var author = false
        var guid: String? = null
        var avatar: String? = null
        var name: String? = null
        var title: String? = null
        var titleLevel = 0
        var bookReviewer = false
        var userQurl: String? = null
        var avatarDressUrl: String? = null
    }

    class RoleName : Serializable {
        var nickName: String? = null
        var qurl: String? = null
    }

    class RoleInteract : Serializable {
        var interactionDesc: String? = null
        var roleNameList: List<RoleName>? = null
    }

    class Image : Serializable {
        var height = 0
        var imageUrl: String? = null
        var width = 0
    }

    class Role : Serializable {
        var cbid: String? = null
        var crid: String? = null
        var nickName: String? = null
        var popularityValue: Int? = null
        var portrait: String? = null
        var qurl: String? = null
        var roleType: Int? = null
    }

    class TopPost : Serializable {
        var title: String? = null
        var content: String = ""
        var spContentType: Int = 0
        var postType: Int = 0
        var postId = ""
    }

    class Post : Serializable {
        var postTitle: String? = null
        var postId = ""
        var postContent: String = ""
        var postType: String? = null
        var postTag: String? = null
        /**
         * Long timestamps default to 0L when unset, so zero marks a missing time rather than a
         * real one.
         */
        var createTime = 0L
        var updateTime = 0L
        var likeCount = 0
        var commentCount = 0
        var authorLike = false
        var authorReply = false
        var essence = false
        var support = false
        var user: User? = null
        var authorHomeUrl: String? = null
        var roleInteract: RoleInteract? = null
        var ipInfo: String? = null
        var images: List<Image>? = null
        var authorName: String? = null
        var auditStatus = false
        var spContentType: Int = 0

        /**
         * Stores the content with line breaks replaced by spaces and returns it without XML tags.
         */
        fun postContent(): String {
            // The write-back is permanent: after the first call the postContent property itself
            // has no line breaks, and later calls reprocess already-flattened text.
            postContent = YWStringUtils.replaceLineBreaksWithSpace(postContent)
            // Tag removal affects only the returned value, so reading the property directly still
            // gives the text with its tags.
            return YWStringUtils.replaceXmlTag(postContent)
        }
    }
}
