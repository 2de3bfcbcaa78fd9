/*
 * Serializable ad configuration holding text, resource and destination URLs, a begin/end time
 * window, and optional control and extra info.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class BookAdConfigBean : Serializable{
    var controlParams : ControlParams? = null
    var destUrl: String? = null
    /**
     * The -1 default marks an unset id, separate from null, which the type also allows.
     */
    var adId: Int? = -1
    var title: String? = null
    var content: String? = null
    var resourceUrl: String? = null
    var linkType: Int? = null
    var beginTime: Long? = null
    var endTime: Long? = null
    var positionId: Int? = -1
    var extInfo: ExtInfoBean? = null
    var additionalType: Int = -1
    var showConfig: Int? = null

    var showControl: Boolean = false
}
