/*
 * An envelope for a sign-in result, holding a code, a message and a nullable XXSignInDoSignData.
 */
package com.xx.reader.bookshelf.model

import com.xx.reader.common.IgnoreProguard

class XXSignInDoSignBean : IgnoreProguard() {

    var code : Int? = null

    var msg : String? = null

    var data : XXSignInDoSignData? = null

}
