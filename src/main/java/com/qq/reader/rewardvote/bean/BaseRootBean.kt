/*
 * Base class for the response beans: it adds client-side status fields, each marked @Expose with
 * serialize and deserialize false, so Gson set to honor @Expose leaves them out of JSON.
 */
package com.qq.reader.rewardvote.bean

import com.google.gson.annotations.Expose

open class BaseRootBean {

    //是否是从硬盘缓存返回的数据
    @Expose(serialize = false, deserialize = false)
    var isDiskCache: Boolean = false

    //网络请求是否成功
    @Expose(serialize = false, deserialize = false)
    var isSuccess: Boolean = false

    //错误信息
    @Expose(serialize = false, deserialize = false)
    var errorMsg: String = ""

    //接口返回的原始数据
    @Expose(serialize = false, deserialize = false)
    var originStr: String? = null
}
