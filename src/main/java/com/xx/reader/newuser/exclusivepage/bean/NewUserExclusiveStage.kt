/*
 * Holds one stage's numeric values and text as nullable fields, plus a GraduationModel that is
 * also null until set.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard
import com.xx.reader.newuser.data.GraduationModel

class NewUserExclusiveStage : IgnoreProguard() {
    var experience: Int? = null
    var limit: Int? = null
    var type: Int? = null
    var txt: String? = null
    var status: Int? = null
    var score: Int? = null

    var graduationModel:GraduationModel?=null
}
