package com.xx.reader.ugc

import com.ixlefen.component.kvstorage.KVStorage

//点评区帖子localconfig

class UgcLocalConfig : KVStorage(){

    /**
     * The empty companion still lets extensions target UgcLocalConfig.Companion as a static-like
     * scope.
     */
    companion object


}
