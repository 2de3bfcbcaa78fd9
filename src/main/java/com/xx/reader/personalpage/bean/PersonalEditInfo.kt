/*
 * Carries a user's editable profile, nested as UserInfo, whose fields are nullable strings set
 * only through the constructor.
 */
package com.xx.reader.personalpage.bean

import com.xx.reader.common.IgnoreProguard

class PersonalEditInfo(
    var userInfo: PersonalEditInfo.UserInfo?
) : IgnoreProguard() {
    class UserInfo(
        var guid: String?,
        var name: String?,
        var avatarUrl: String?,
        var intro: String?,
        var reviewStatus: String?,
        var reviewIcon:String?
    ): IgnoreProguard()

}
