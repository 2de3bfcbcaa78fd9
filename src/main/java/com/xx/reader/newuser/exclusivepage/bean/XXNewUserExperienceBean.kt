/*
 * Holds experience, level, score, totalExperience, qurl and txt as nullable values, so a missing
 * number reads as null, not zero.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class XXNewUserExperienceBean : IgnoreProguard() {
    var experience: Int? = null
    var level: Int? = null
    var qurl: String? = null
    var score: Int? = null
    var totalExperience: Int? = null
    var txt: String? = null
}
