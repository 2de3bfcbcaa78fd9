/*
 * Media text queries report through this contract: onSuccess hands over the bean list and
 * onFailure an error string.
 */
package com.xx.reader.api.media

import com.xx.reader.api.bean.medialine.MediaTextBaseBean

interface QueryMediaTextInfoListener {

    fun onSuccess(list: List<MediaTextBaseBean>)

    fun onFailure(exception:String)

}
