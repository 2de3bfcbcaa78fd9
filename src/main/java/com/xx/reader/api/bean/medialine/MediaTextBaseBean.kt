/*
 * Equality uses id and attach, depthEquals adds type, and clone copies all three from another
 * instance in place.
 */
package com.xx.reader.api.bean.medialine

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class MediaTextBaseBean(@Transient open var id: Long,@Transient open var type: Int,@Transient open var attach: Int): Serializable{

    open fun clone(target:Any?){

        if(target !is MediaTextBaseBean){
            return
        }

        id = target.id
        type = target.type
        attach = target.attach

    }

    open fun depthEquals(o:Any?):Boolean{

        // The cast runs only after equals has confirmed that o is a MediaTextBaseBean.
        return equals(o) && type == (o as MediaTextBaseBean).type

    }

    override fun equals(other: Any?): Boolean {
        return if(other is MediaTextBaseBean){
            (other as MediaTextBaseBean).id == id && (other as MediaTextBaseBean).attach == attach
        }else{
            false
        }
    }

    override fun hashCode(): Int {
        var result = 0
        // Each field adds 31 plus its hash, e.g. id 5 and attach 2 give 36 + 33 = 69.
        result += 31 + id.hashCode()
        result += 31 + attach
        return result
    }
}
