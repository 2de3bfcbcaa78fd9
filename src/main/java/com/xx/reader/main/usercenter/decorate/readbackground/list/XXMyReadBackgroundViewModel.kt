/*
 * Loads one page of the user's read backgrounds. It reads the load signal and the query values
 * from the bundle, builds a GET URL, and hands it to Zebra. Zebra parses the reply as
 * XXReadBackgroundResponse and turns it into rows through XXMyReadBackgroundBindItemBuilder.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.list

import android.os.Bundle
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.usercenter.decorate.readbackground.bean.XXReadBackgroundResponse
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

class XXMyReadBackgroundViewModel : BasePageFrameViewModel() {

  companion object {

  }

  override fun loadLiveData(params: Bundle): ZebraLiveData? {
    val signal = LoadSignal.getSignal(params)
    val queryParams = LoadSignal.getLoadInfo(params)

    // A missing queryType falls back to 3, and a missing pageNum falls back to Bundle's default of
    // 0.
    val queryType = queryParams.getInt("queryType", 3)
    val pageNum = queryParams.getInt("pageNum")
    // The page size is fixed at 12. For example, queryType 3 and pageNum 2 give
    // base?queryType=3&pageNum=2&pageSize=12.
    val url: String = buildUrl(
      queryType,
      pageNum,
      12
    )

    Logger.i(
      "XXMyReadBackgroundViewModel", "getZebraLiveData | url: $url"
    )

    return Zebra.with(XXReadBackgroundResponse::class.java)
      .url(url)
      .itemBuilder(XXMyReadBackgroundBindItemBuilder(queryType.toString()))
      .load(signal)
  }

  /**
   * buildUrl
   *
   * @param queryType Int
   * @param pageNum Int
   * @param pageSize Int
   * @return String url
   */
  private fun buildUrl(queryType: Int, pageNum: Int, pageSize: Int): String {

    val builder = StringBuilder(ServerUrl.MyDecorateSpace.backDressListUrl)

    builder.append("?queryType=" + queryType)
      .append("&pageNum=" + pageNum)
      .append("&pageSize=" + pageSize)

    return builder.toString()
  }
}
