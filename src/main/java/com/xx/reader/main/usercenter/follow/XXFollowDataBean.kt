/*
 * Holds the list of followed authors, which may be null.
 */
package com.xx.reader.main.usercenter.follow

import com.xx.reader.common.IgnoreProguard

class XXFollowDataBean : IgnoreProguard() {
    var authorList: List<FollowAuthor>? = null
}
