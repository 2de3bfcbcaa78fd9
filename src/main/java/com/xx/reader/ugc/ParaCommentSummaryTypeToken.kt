package com.xx.reader.ugc

import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.ParaCommentSummaryModel

/**
 * 段评总结项TypeToken
 */
class ParaCommentSummaryTypeToken : TypeToken<List<ParaCommentSummaryModel>>() {

}
