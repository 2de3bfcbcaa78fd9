/*
 * Caches interactive comment beans by chapter ccid, loaded per book cbid from the database and
 * written through to it on save.
 */
package com.xx.reader.read.ui.line.interactiveComment

import com.xx.reader.api.bean.role.InteractiveCommentBean
import com.xx.reader.read.db.interactiveComment.InteractiveCommentDBManager
import java.util.Collections

class InteractiveCommentManager {

    private val dbManager = InteractiveCommentDBManager()

    //ccid 作为key
    private val beanMap: MutableMap<Long, InteractiveCommentBean?> =
        Collections.synchronizedMap(HashMap<Long,InteractiveCommentBean?>())

    /**
     * This returns null both for an unknown ccid and for a stored null bean.
     */
    fun getBean(ccid:Long):InteractiveCommentBean?{
        return beanMap[ccid]
    }

    /**
     * A null cbid does nothing; loading overwrites entries with the same ccid and never removes
     * existing keys.
     */
    fun loadBeans(cbid:Long?){
        cbid?.let {
            val list = dbManager.queryByCbid(cbid.toString())
            list?.forEach {bean->
                beanMap[bean.paraShow?.ccid ?: 0]= bean
            }
        }
    }

    fun saveBean(interactiveCommentBean: InteractiveCommentBean?){
        // A null bean, or one without a ccid, is stored under key 0.
        beanMap[interactiveCommentBean?.paraShow?.ccid ?: 0] = interactiveCommentBean

        //存到数据库
        dbManager.insertComment(interactiveCommentBean)
    }

}
