/*
 * Response envelope holding a nullable status code, a message and the honor page data.
 */
package com.xx.reader.honor

import com.xx.reader.common.IgnoreProguard

/**
 * 作品荣誉页接口返回
 */
class XXBookHonorBean : IgnoreProguard() {
    var code: Int? = null
    var msg: String? = null
    var data: XXBookHonorDataBean? = null
}
