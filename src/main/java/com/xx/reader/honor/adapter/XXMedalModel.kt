/*
 * Mutable per-medal row model: book id, shown level, icon, name, earned flag and per-level pages.
 */
package com.xx.reader.honor.adapter

import com.xx.reader.main.usercenter.medal.bean.XXViewPagerBean

class XXMedalModel{
    var cbid:Long? = null
    var honorLevelId: Int?=null
    var icon: String?=null
    var name: String?=null
    var have:Boolean?=null
    var viewPagers:List<XXViewPagerBean>? = null
}
