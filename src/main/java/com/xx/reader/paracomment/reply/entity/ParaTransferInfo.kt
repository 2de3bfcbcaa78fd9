/*
 * Holds what the reply list needs from the detail page: toBundle and parseBundle carry it between
 * screens, toJson builds a request body, and hasAnchor decides whether a specific reply is
 * targeted. The two bundle methods use different defaults, so a round trip can change values.
 */
package com.xx.reader.paracomment.reply.entity

import android.os.Bundle
import com.qq.reader.login.client.api.define.LoginManager
import org.json.JSONObject

/**
 * 日论详情页面跳转到回复列表页面所需信息
 */
class ParaTransferInfo(var cbid:String = "", var ccid:String = "",
                       var paragraphOffset:String = "",
                       var ugcId:String = "",
                       var anchorTime:Long = -1,
                       var anchorUgcId:String? = null,
                       var anchorAllReply:Boolean = false,
                       var from:Int? = null, var extraFrom: Int? = null,
                       var fromType: Int = 0){
    /**
     * Leaves the anchor fields at their defaults (-1, null, false) and from as null, so hasAnchor
     * is false.
     */
    constructor(cbid:String,ccid:String,paragraphOffset:String,ugcId:String,fromType:Int):this(){
        this.cbid = cbid
        this.ccid = ccid
        this.paragraphOffset = paragraphOffset
        this.ugcId = ugcId
        this.fromType = fromType
    }

    fun toBundle():Bundle{
        val bundle = Bundle()
        bundle.putString("cbid",cbid)
        bundle.putString("ccid",ccid)
        bundle.putString("paragraphOffset",paragraphOffset)
        bundle.putString("ugcId",ugcId)
        bundle.putLong("anchorTime",anchorTime)
        bundle.putString("anchorUgcId",anchorUgcId)
        bundle.putBoolean("anchorAllReply",anchorAllReply)
        // A null from is stored as 1; extraFrom is not written.
        bundle.putInt("from",from ?: 1)
        bundle.putInt("fromType",fromType)
        return bundle
    }



    /**
     * ugcStatus depends on login state; any exception is printed and null is returned.
     */
    fun toJson(): JSONObject? {
        try {
            val json = JSONObject()
            json.put("cbid", cbid)
            json.put("ccid", ccid)
            json.put("paragraphOffset", paragraphOffset)
            json.put("ugcId", ugcId)
            if (LoginManager.isLogin()) {
                json.put("ugcStatus", 9)
            } else {
                json.put("ugcStatus", 1)
            }
            json.put("fromType", fromType)
            return json
        } catch (e:Exception){
            e.printStackTrace()
            return null
        }
    }

    /**
     * Needs both a positive time and a non-null id; an anchorTime of 0 or -1 means no anchor.
     */
    fun hasAnchor() = anchorTime > 0 && anchorUgcId != null

    companion object {
        @JvmStatic
        fun parseBundle(bundle: Bundle): ParaTransferInfo =
            ParaTransferInfo().apply {
                cbid = bundle.getString("cbid", "")
                ccid = bundle.getString("ccid", "")
                paragraphOffset = bundle.getString("paragraphOffset","")
                ugcId = bundle.getString("ugcId","")
                fromType = bundle.getInt("fromType",0)
                // A missing anchorTime becomes 0, so hasAnchor is false even though anchorUgcId
                // becomes "".
                anchorTime = bundle.getLong("anchorTime",0)
                // Android returns the "" default both for a missing key and for a stored null, so
                // a null anchorUgcId comes back as "".
                anchorUgcId = bundle.getString("anchorUgcId","")
                from = bundle.getInt("from",0)
                anchorAllReply = bundle.getBoolean("anchorAllReply",false)
        }
    }
}
