/*
 * Request passed to PagDownloadUtil.download: the PAG url plus a forceRefresh flag, which is false
 * as declared.
 */
package com.qq.reader.common.pag

class PagDownloadParam(val url:String){
    val forceRefresh = false

}
