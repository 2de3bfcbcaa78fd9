/*
 * One task entry with a type, three text slots, a status, a link, a stage list and several
 * counters; every property is nullable and publicly assignable.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class NewUserExclusiveTask : IgnoreProguard() {
    var type: Int? = null
    var txt1: String? = null
    var txt2: String? = null
    var txt3: String? = null
    var status: Int? = null
    var qurl: String? = null
    var achieve: Int? = null
    var day: Int? = null
    /**
     * This countdown is an Int, while NewUserExclusiveData.countdown is a Long.
     */
    var countdown: Int? = null
    var list: MutableList<NewUserExclusiveStage>? = null
    var score: Int? = null
    var experience: Int? = null
}
