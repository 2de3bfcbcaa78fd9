/*
 * Loads the author homepage through Zebra and tracks whether the viewer follows that author.
 * loadLiveData builds the request URL from the launch extras and passes
 * XXAuthorHomePageItemBuilder to turn the response into list items. followState holds 1 after a
 * successful follow, and 0 after an unfollow or by default. followAuthor picks its action from
 * that state, and setFollowState lets the caller seed it.
 */
package com.xx.reader.author

import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData

import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.pageframe.define.LoadSignal
import com.qq.reader.view.ReaderToast
import com.xx.reader.ReaderApplication
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.usercenter.follow.XXFollowViewModel
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

class XXAuthorHomePageViewModel:BasePageFrameViewModel() {

    companion object{
    }


    private val followState: MutableLiveData<Int> = MutableLiveData(0)

    private fun toggleFollowState(){
        if (followState.value == 1){
            followState.postValue(0)
        }else{
            followState.postValue(1)
        }
    }

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val launchParams = LaunchParams.parse(LoadSignal.getPageInfo(params))

        val url = StringBuilder(ServerUrl.UserAuth.homepageInfoUrl)
        val authorId = launchParams.extras.getLong("authorId")
        val uguid = launchParams.extras.getLong("uguid")
        // The author id wins whenever it is non-zero; for example, authorId 0 and uguid 55 appends
        // "?uguid=55" to the homepage URL.
        if (authorId != 0L){
            url.append("?authorId=${authorId}")
        }else {
            url.append("?uguid=$uguid")
        }
        return Zebra.with(XXAuthorHomePageBean::class.java)
            .url(url.toString())
            .itemBuilder(XXAuthorHomePageItemBuilder())
            .cache(0,null)
            .load(LoadSignal.getSignal(params))
    }

    fun followAuthor(activity: FragmentActivity, authorId: Long){
        // A state of 1 sends action 2 (unfollow); 0 or null sends action 1 (follow).
        val action = if (followState.value == 1) {
            2 //取消关注
        } else {
            1 //关注
        }

        XXFollowViewModel().followAction(
            activity,
            authorId,
            action,
            object : XXFollowViewModel.OnFollowActionListener {
                override fun onSuccess(msg: String) {
                    // The state is set from the action only on success. An error just shows the message.
                    followState.postValue(if (action == 1) 1 else 0)
                    ReaderToast.makeTextWithMessage(
                        ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onError(msg: String) {
                    ReaderToast.makeTextWithMessage(
                        ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT
                    ).show()
                }
            },
            -1)

    }

    fun getFollowState(): MutableLiveData<Int> {
        return followState
    }

    fun setFollowState(followState: Int?) {
        // A null state is stored as 0, the not-followed value; postValue delivers it to observers
        // on the main thread.
        this.followState.postValue(followState?:0)

    }


}
