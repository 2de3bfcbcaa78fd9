/*
 * Groups an origin and a current AvatarDressListItem with an AvatarDressListUser; any of the three
 * may be null.
 */
package com.xx.reader.main.usercenter.decorate.avatardress.bean

import com.xx.reader.common.IgnoreProguard

class XXAvatarDressChooseBean  : IgnoreProguard() {
    var origin: AvatarDressListItem? = null
    var current: AvatarDressListItem? = null
    var user: AvatarDressListUser? = null

}
