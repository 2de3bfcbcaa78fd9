/*
 * Carries the fields of a sign-in result: level details, titles, a qurl and a risk-check entity,
 * all starting as null.
 */
package com.xx.reader.bookshelf.model

import com.qq.reader.common.riskcheck.CheckInfoEntity
import com.xx.reader.common.IgnoreProguard

class XXSignInDoSignData : IgnoreProguard() {

    var levelText : String? = null

    var experienceText : String? = null

    /**
     * level is an Int that is kept separate from the String levelText.
     */
    var level : Int? = null

    var title : String? = null

    var extendTitle : String? = null

    var subTitle : String? = null

    var qurl : String? = null

    var riskCheckOutResponse : CheckInfoEntity? = null


}
