/*
 * Serializable holder for a nullable role audio list plus nullable cbid and ccid.
 */
package com.xx.reader.api.bean.role

import java.io.Serializable

class ChapterRoleAudioInfo:Serializable {
    var roleAudioList:List<RoleAudioBean>? = null
    var ccid:String? = null
    var cbid:String? = null
}
