/*
 * Holds one role entry of a recommendation card, with only its intro text.
 */
package com.xx.reader.homepage.listpage

import com.xx.reader.common.IgnoreProguard

class RecommendCardRoleBean : IgnoreProguard() {
    var intro:String?=null
}
