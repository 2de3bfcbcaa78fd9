/*
 * Wraps a single nullable AvatarDressListItem under userDress.
 */
package com.xx.reader.main.usercenter.decorate.avatardress.bean

import com.xx.reader.common.IgnoreProguard

class XXAvatarDressExchangeBean : IgnoreProguard() {
    var userDress: AvatarDressListItem? = null
}
