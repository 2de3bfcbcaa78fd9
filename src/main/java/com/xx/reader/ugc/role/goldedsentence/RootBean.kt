/*
 * Groups a comment count, the comment list, one role audio entry and a share URL.
 */
package com.xx.reader.ugc.role.goldedsentence

import com.xx.reader.api.bean.role.RoleDocumentBean
import com.xx.reader.common.IgnoreProguard

class RootBean : IgnoreProguard() {
    var commentCount: Int? = null
    var commentList: List<Comment>? = null
    var roleAudio: RoleDocumentBean.RoleAudio.Audio? = null
    var shareUrl: String? = null
}
