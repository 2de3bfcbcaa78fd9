/*
 * Persists ad show times in the "xx_readpage_ad_config" preferences, with one Gson-encoded list of
 * AdTimeConfigBean per ad position key. saveAdShowTime maps an AdConstant position to its key and
 * calls doCommit, which updates or appends the entry for an ad id and writes the list back.
 * getAdLastShowTime maps the same positions to the same keys and reads an entry through
 * getLastAdTime. Both when blocks must name the same key per position, or a saved time is never
 * read back.
 */
package com.xx.reader.common.ad

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.component.logger.Logger
import com.ixlefen.component.kvstorage.KVStorage

object ReaderAdConfig : KVStorage() {
    /**
     * Handles three stored states under key: nothing stored, JSON that parses to null or an empty
     * list, and an existing list.
     */
    private fun doCommit(
        key: String,
        adSdk: Int,
        time: Long,
        endTime: Long
    ) {
        var dataList1: ArrayList<AdTimeConfigBean>;
        var editor = getSharedPreferences("xx_readpage_ad_config").getString(key, "")
        // A first save writes a one-entry list without the expiry filter, so even an endTime
        // already in the past is stored.
        if (editor == null || editor.isEmpty()) {
            //第一次初始化
            val dataList =
                ArrayList<AdTimeConfigBean>()
            val data = AdTimeConfigBean();
            data.adid = adSdk
            data.time = time
            data.endTime = endTime
            dataList.add(data)
            var res = Gson().toJson(dataList)
            Logger.d("ReaderAdConfig", "doCommit0 res $res ", true)
            saveEditor(getEditor("xx_readpage_ad_config").putString(key, res))
        } else {
            //不是首次初始化
            var typeOf =
                object : TypeToken<java.util.ArrayList<AdTimeConfigBean>>() {}.type
            // Malformed stored JSON makes fromJson throw, and nothing here catches it.
            var dataList: ArrayList<AdTimeConfigBean>? =
                Gson().fromJson(editor, typeOf)
            if (dataList == null || dataList.isEmpty()) {
                dataList1 = ArrayList<AdTimeConfigBean>()
                val data = AdTimeConfigBean();
                data.adid = adSdk
                data.time = time
                data.endTime = endTime
                dataList1.add(data)
                val res = Gson().toJson(dataList1)
                Logger.d("ReaderAdConfig", "doCommit1 res $res ", true)
                saveEditor(getEditor("xx_readpage_ad_config").putString(key, res))
            } else {
                var isAppendData = false
                // A matching entry gets only its time replaced and keeps its old endTime; if
                // duplicates share the adid, all of them are updated.
                dataList.forEach {
                    if (it.adid == adSdk) {
                        //已经初始化过
                        it.time = time
                        isAppendData = true
                    }
                }
                if (!isAppendData) {
                    val data = AdTimeConfigBean();
                    data.adid = adSdk
                    data.time = time
                    data.endTime = endTime
                    dataList.add(data)
                }
                // 筛选出不过期的数据
                val dataList1 = ArrayList<AdTimeConfigBean>()
                val now = System.currentTimeMillis()
                dataList.forEach {
                    if (now <= it.endTime  ) {
                        dataList1.add(it)
                    }
                }
                val res = Gson().toJson(dataList1)
                Logger.d("ReaderAdConfig", "doCommit2 res $res ", true)
                saveEditor(getEditor("xx_readpage_ad_config").putString(key, res))
            }

        }
    }


    /**
     * Returns the time of the first entry whose adid equals allianceAdPositionId, or 0 when the
     * key is empty, the list is empty or no entry matches. It does not check endTime.
     */
    private fun getLastAdTime(key: String, allianceAdPositionId: Int): Long {
        val editor = getSharedPreferences("xx_readpage_ad_config").getString(key, "")
        if (editor == null || editor.isEmpty()) {
            Logger.d("ReaderAdConfig", "getAdIdConfigTime fail0 ")
            return 0
        }
        val typeOf =
            object : TypeToken<java.util.ArrayList<AdTimeConfigBean>>() {}.type
        val dataList: ArrayList<AdTimeConfigBean>? = Gson().fromJson(editor, typeOf)
        if (dataList == null || dataList.isEmpty()) {
            Logger.d("ReaderAdConfig", "getAdIdConfigTime fail1 ")
            return 0
        } else {
            Logger.d("ReaderAdConfig", "getAdIdConfigTime positionIdToadIdShowTime $editor")
            dataList.forEach {
                if (it.adid == allianceAdPositionId) {
                    Logger.d("ReaderAdConfig", "getAdIdConfigTime lastTime ${it.time}")
                    return it.time;
                }
            }
            Logger.d("ReaderAdConfig", "getAdIdConfigTime fail2 ")
            return 0
        }
    }

    /**
     * adSdk is the id matched against each stored adid, and allianceAdPositionId only chooses the
     * key.
     */
    fun getAdLastShowTime(allianceAdPositionId: Int, adSdk: Int): Long {
        when (allianceAdPositionId) {
            //书籍详情封面广告
            AdConstant.AD_POSITION_DETAIL -> return getLastAdTime(
                "key_book_detail_ad_time",
                adSdk
            )

            //阅读页面-头部广告
            AdConstant.AD_POSITION_READING_HEAD -> return getLastAdTime(
                "key_book_read_page_head_ad_time",
                adSdk
            )

            //阅读页面-常驻广告
            AdConstant.AD_POSITION_READING_COMMON -> return getLastAdTime(
                "key_book_reader_normal_ad_time",
                adSdk
            )

            AdConstant.AD_POSITION_READING_FLOAT -> return getLastAdTime(
                "key_book_dynamic_ad_time",
                adSdk
            )
            AdConstant.AD_POSITION_BBS_RECOMMEND_BOOK -> return getLastAdTime(
                "key_book_chapter_end_ad_time",
                adSdk
            )
        }

        // An unknown position reads as 0, the same result as a position that was never shown.
        return 0
    }

    /**
     * An unknown position matches no branch, so nothing is saved.
     */
    fun saveAdShowTime(allianceAdPositionId: Int, adSdk: Int, time: Long, endTime: Long) {
        when (allianceAdPositionId) {
            //书籍详情封面广告
            AdConstant.AD_POSITION_DETAIL -> doCommit(
                "key_book_detail_ad_time",
                adSdk,
                time,
                endTime
            )

            //阅读页面-头部广告
            AdConstant.AD_POSITION_READING_HEAD -> doCommit(
                "key_book_read_page_head_ad_time",
                adSdk,
                time,
                endTime
            )

            //阅读页面-常驻广告
            AdConstant.AD_POSITION_READING_COMMON -> doCommit(
                "key_book_reader_normal_ad_time",
                adSdk,
                time,
                endTime
            )

            AdConstant.AD_POSITION_READING_FLOAT -> doCommit(
                "key_book_dynamic_ad_time",
                adSdk,
                time,
                endTime
            )
            AdConstant.AD_POSITION_BBS_RECOMMEND_BOOK -> doCommit(
                "key_book_chapter_end_ad_time",
                adSdk,
                time,
                endTime
            )
        }
    }

}
