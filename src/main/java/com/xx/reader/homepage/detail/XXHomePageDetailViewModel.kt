/*
 * Loads one recommendation detail through Zebra. loadLiveData reads recommendId from the launch
 * extras packed in the load bundle, builds the detail URL and leaves parsing to
 * XXHomePageDetailBean and XXHomePageDetailBuilder. postCommentLike posts to a ready URL and
 * reports the result through IPostCommentLike.
 */
package com.xx.reader.homepage.detail

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.net.NetReq
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import kotlinx.coroutines.launch
import org.json.JSONObject

class XXHomePageDetailViewModel: BasePageFrameViewModel() {

    companion object

    private fun buildDetailUrl(recommendId:Long): String {
        // Adds the id as a path segment; for example, id 42 gives recommendDetailUrl followed by
        // "/42".
        return StringBuilder(ServerUrl.Homepage.recommendDetailUrl).apply {
            append("/")
            append(recommendId)
        }.toString()
    }

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        // The bundle is read twice: once for the page info that carries the launch extras, and
        // once for the signal passed to load.
        val loadSignal = LoadSignal.getPageInfo(params)
        val launchParams = LaunchParams.parse(loadSignal)
        val recommendId = launchParams.extras.getLong("recommendId")

        return Zebra.with(XXHomePageDetailBean::class.java).url(buildDetailUrl(recommendId)).itemBuilder(XXHomePageDetailBuilder()).cache(0, null).load(LoadSignal.getSignal(params))
    }

    private fun postCommentLike(builder: StringBuilder,listener: IPostCommentLike) {
        // Callbacks run on the main dispatcher of viewModelScope. Only a body whose code is 0
        // counts as success; a null body gives a null code and calls onFail. If the request
        // throws, neither callback runs.
        viewModelScope.launch {
            val netResponse =
                NetReq(JSONObject::class.java)
                    .setUrl(builder.toString())
                    .usePost()
                    .loadWithCoroutine()
            val data = netResponse.data
            val code = data?.optInt("code")
            if (code == 0) {
                listener.onSuccess()
            } else {
                listener.onFail()
            }
        }
    }

    interface IPostCommentLike {
        fun onSuccess()

        fun onFail()
    }
}
