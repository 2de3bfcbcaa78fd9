/*
 * Builds the user center function menu as a vertical list of XXUserCenterMenuItemView rows, each
 * with its own click action and statistics tag. bindItem clears the container and rebuilds every
 * row on each bind; some rows appear only when response fields or the switches of two ad positions
 * allow them. Rows that need an account check LoginManager first and, if the user is not logged
 * in, go through requireLogin, which starts login and runs the callback only after a successful
 * login. The message row follows the view model's new message LiveData: the observer sets the
 * row's red count and msgTabIndex, which openMyMessages later hands to the message page. A weak
 * reference in the companion holds the last observer, so a rebind removes it before registering a
 * new one.
 */
package com.xx.reader.main.usercenter.item

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.activity.WebBrowserForContents
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.cservice.adv.Advertisement
import com.qq.reader.cservice.adv.AdvertisementHandle
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.utils.CommonDataCallback
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.main.usercenter.XXUserCenterConfig
import com.xx.reader.main.usercenter.XXUserCenterNetResponse
import com.xx.reader.main.usercenter.XXUserCenterViewModel
import com.xx.reader.main.usercenter.comment.XXCommentTabsActivity
import com.xx.reader.main.usercenter.decorate.XXDecorateSpaceTabsActivity
import com.xx.reader.main.usercenter.mymsg.XXMyMsgTabActivity
import com.xx.reader.main.usercenter.mymsg.entity.HasNewMsgResponse
import com.xx.reader.main.usercenter.view.XXUserCenterMenuItemView
import org.json.JSONObject
import java.lang.ref.WeakReference

class XXUserCenterFunctionBindItem(viewData: XXUserCenterNetResponse) :
    BaseCommonViewBindItem<XXUserCenterNetResponse>(viewData) {

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance; the weak reference itself
         * does not keep the observer alive, while the LiveData holds it for as long as it is
         * registered.
         */
        private var newMsgObserver: WeakReference<Observer<HasNewMsgResponse?>>? = null
    }

    /**
     * Kept as a field so the observer and the click handler can reach the message row after apply
     * has finished.
     */
    private var msgItemView: XXUserCenterMenuItemView? = null
    private var activity: FragmentActivity? = null
    /**
     * Written by the observer; stays 0 until counts arrive and after a null or no new message
     * update.
     */
    private var msgTabIndex = 0 //消息页面，需要跳转的tab索引


    override fun getLayoutId(): Int = R.layout.xx_host_user_center_item_function_card_layout

    /**
     * 找到第一个红点数量大于零的tab索引
     * @param t1 通知红点
     * @param t2 评论@我
     * @param t3 收到赞我的
     * @return 返回满足条件的索引，多个条件都满足，返回最左边第一个满足的，如果都不满足，默认返回0
     */
    private fun findFirstNonZeroIndex(t1: Int, t2: Int, t3: Int): Int {
        // For example (0, 2, 5) gives 1 and (0, 0, 4) gives 2; (0, 0, 0) also gives 0, the same as
        // (3, 0, 0). Negative counts count as zero.
        val numbers = intArrayOf(t1, t2, t3)
        var index = 0 // 默认返回索引

        // 从第一个元素开始遍历，直到找到第一个大于零的数值为止
        for ((i, n) in numbers.withIndex()) {
            if (n > 0) {
                index = i
                break
            }
        }

        return index
    }

    /** 打开装扮空间页面 */
    private fun openDecorateSpace(activity: FragmentActivity) {
        XXDecorateSpaceTabsActivity.jumpToDecorateSpace(activity, "装扮空间", 0, -1)
    }

    /** 打开我的发布页面 */
    private fun openMyPosts(activity: FragmentActivity) {
        XXCommentTabsActivity.jumpToCommentTabPage(activity, "我的发布", 0)
    }

    /** 打开我的消息页面 */
    private fun openMyMessages(activity: FragmentActivity) {
        val intent = Intent()
        intent.setClass(activity, XXMyMsgTabActivity::class.java)
        // The index is read at click time, so the page opens on the tab chosen by the most recent
        // observed counts.
        intent.putExtra("tab_Index", msgTabIndex)
        activity.startActivity(intent)
    }

    /** 页面内打开web */
    private fun openWebPage(activity: FragmentActivity, url: String) {
        val intent = Intent(activity, WebBrowserForContents::class.java)
        val bundle = Bundle()
        // The URL travels to WebBrowserForContents in a bundle under this key.
        bundle.putString("com.xx.reader.WebContent", url)
        intent.putExtras(bundle)
        activity.startActivity(intent)
    }


    /**
     * 检查登录
     * @return true 表示正在跳转登录，false表示已登录，不需要跳转
     */
    private fun requireLogin(activity: Activity?, callback: CommonDataCallback<String>?): Boolean {

        // Precondition: when the user is not logged in, activity must be a ReaderBaseActivity,
        // since it is cast without a check. The next task is registered before login starts; only
        // a result of 1 runs the callback, and other results are dropped, so onError is never
        // called here.
        if (!LoginManager.isLogin()) {
            (activity as ReaderBaseActivity).setLoginNextTask { i: Int ->
                // 1 表示登录成功
                if (i == 1) {
                    callback?.onDataLoaded("", 0)
                    Logger.d("UserCenterFunctionBindItem", "ILoginNextTask.TYPE_SUCCESS", true)
                }
            }
            activity.startLogin()
            return true
        }
        // When already logged in, the callback is not run; callers therefore check isLogin
        // themselves and call the open method directly.
        return false
    }

    /**
     * 广告位开关是否打开（第一条广告扩展信息中 switch 为 1）
     */
    fun isAdvSwitchOn(activity: FragmentActivity, id: String): Boolean {
        // Only the first ad of the position is used, and its extra info is parsed as JSON; for
        // example a switch of 1 gives true and 2 gives false. An empty list, a missing key or JSON
        // that fails to parse all give false.
        val list: List<Advertisement> = AdvertisementHandle.getInstance(activity).getAdvertisements(id)
        var switchOn = false
        if (!list.isEmpty()) {
            val adv = list[0]
            try {
                switchOn = JSONObject(adv.getExtraInfo()).optInt("switch") == 1
            } catch (e: Exception) {
            }
        }
        return switchOn
    }


    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {

        this.activity = activity
        val listContainer: LinearLayout = holder.getView(R.id.list_container) as LinearLayout

        // May be null or empty; the redeem code row is added only after TextUtils.isEmpty rules
        // both out, which is why the later !! holds.
        val swapUrl: String? = viewData.data.swapUrl

        //清空列表中的数据
        listContainer.removeAllViews()

        // The first switch gates the become a writer row and the second the redeem code row.
        val advEnable: Boolean = isAdvSwitchOn(activity, "204931")
        val advEnable2: Boolean = isAdvSwitchOn(activity, "205042")

        //我的发布
        XXUserCenterMenuItemView(activity).apply {
            setOnClickListener {
                if (LoginManager.isLogin()) {
                    openMyPosts(activity)
                } else {
                    requireLogin(activity, object : CommonDataCallback<String> {
                        override fun onDataLoaded(data: String?, code: Int) {
                            openMyPosts(activity)
                        }

                        override fun onError(msg: String?, code: Int) {}
                    })
                }

                EventTrackAgent.onClick(it)
            }
            listContainer.addView(this)
            bindItem("我的发布", null, XXUserCenterMenuItemView.ShapeStyle.TOP, false)
            StatisticsBinder.bindStatistical(this, AppStaticButtonStat("my_review"))
        }
        //我的消息

        msgItemView = XXUserCenterMenuItemView(activity).apply {
            setOnClickListener {

                // The dot is cleared locally at once, and null is posted to the LiveData;
                // postValue delivers it later, and the observer then maps null to no red count.
                msgItemView?.setRedNum(false)

                //点击时，红点清空
                ViewModelProvider(activity)[XXUserCenterViewModel::class.java].getNewMsgLiveData().postValue(
                    null
                )
                openMyMessages(activity)
                EventTrackAgent.onClick(it)
            }

            StatisticsBinder.bindStatistical(this, AppStaticButtonStat("my_messages"))

            bindItem("我的消息", null, XXUserCenterMenuItemView.ShapeStyle.INNER, false)
            listContainer.addView(this)
        }

        //消息tab红点数提示
        val newMsgLiveData = ViewModelProvider(activity)[XXUserCenterViewModel::class.java].getNewMsgLiveData()
        // Removes the observer left by an earlier bind, so only the newest bind's observer writes
        // to a row and to msgTabIndex.
        newMsgObserver?.get()?.let { newMsgLiveData.removeObserver(it) }
        // For example notice 0, reply 3 and like 2 show a red count of 5 and set the tab index to
        // 1.
        val observer = Observer<HasNewMsgResponse?> {
                if (it != null && it.isHasNew) {
                    //显示消息红点数
                    val totalNum = it.noticeCount + it.replyCount + it.likeCount
                    msgItemView?.setRedNum(false, totalNum)

                    //需要找到有效内容红点大于零的值，作为open的值
                    msgTabIndex =
                        findFirstNonZeroIndex(
                            t1 = it.noticeCount,
                            t2 = it.replyCount,
                            t3 = it.likeCount
                        )

                    Logger.i(
                        "UserCenterFunctionBindItem",
                        "msgCenterTabIndex = $msgTabIndex"
                    )
                } else {
                    msgItemView?.setRedNum(false)
                }
            }
        newMsgObserver = WeakReference(observer)
        // Registered against the activity's lifecycle, so it gets no updates once that lifecycle
        // is destroyed.
        newMsgLiveData.observe(activity, observer)

        //我的关注
        XXUserCenterMenuItemView(activity).apply {
            setOnClickListener {
                if (LoginManager.isLogin()) {
                    MainBridge.jumpToFollowList(activity)
                } else {
                    requireLogin(activity, object : CommonDataCallback<String> {
                        override fun onDataLoaded(data: String?, code: Int) {
                            MainBridge.jumpToFollowList(activity)
                        }

                        override fun onError(msg: String?, code: Int) {}
                    })
                }
                EventTrackAgent.onClick(it)
            }
            listContainer.addView(this)
            bindItem("我的关注", null, XXUserCenterMenuItemView.ShapeStyle.INNER, false)
            StatisticsBinder.bindStatistical(this, AppStaticButtonStat("my_follow"))
        }
        //我的勋章
        if (viewData.data.medalCount != 0) {
            XXUserCenterMenuItemView(activity).apply {
                setOnClickListener {
                    // Unlike the other account rows, this row does not check login before reading
                    // the login user's id.
                    MainBridge.jumpToMedal(activity, LoginManager.getLoginUser().getUserId())
                    EventTrackAgent.onClick(it)
                }
                listContainer.addView(this)
                bindItem(
                    "我的勋章",
                    viewData.data.medalCount.toString() + "个",
                    XXUserCenterMenuItemView.ShapeStyle.INNER,
                    false
                )
                StatisticsBinder.bindStatistical(this, AppStaticButtonStat("medal"))
            }
        }
        //装扮空间
        XXUserCenterMenuItemView(activity).apply {
            setOnClickListener {
                // The saved tip and the row's dot are cleared before the login check, so they stay
                // cleared even if login is then cancelled.
                XXUserCenterConfig.setDecorateRedTip(false)
                setRedNum(false)//点击一下，清空掉
                if (LoginManager.isLogin()) {
                    openDecorateSpace(activity)
                } else {
                    requireLogin(activity, object : CommonDataCallback<String> {
                        override fun onDataLoaded(data: String?, code: Int) {
                            openDecorateSpace(activity)
                        }

                        override fun onError(msg: String?, code: Int) {
                        }
                    })
                }
                EventTrackAgent.onClick(it)
            }
            listContainer.addView(this)
            bindItem("装扮空间", null, XXUserCenterMenuItemView.ShapeStyle.INNER, false)
            //装扮空间显示红点
            setRedNum(
                redDotShow = XXUserCenterConfig.getDecorateRedTip() || viewData.data.dressRedDot != 0
            )
            StatisticsBinder.bindStatistical(this, AppStaticButtonStat("dress_space"))
        }

        //兑换码
        if (advEnable2 && !TextUtils.isEmpty(swapUrl)) {
            XXUserCenterMenuItemView(activity).apply {
                setOnClickListener {
                    if (LoginManager.isLogin()) {
                        openWebPage(activity, swapUrl!!)
                    } else {
                        requireLogin(activity, object : CommonDataCallback<String> {
                            override fun onDataLoaded(data: String?, code: Int) {
                                openWebPage(activity, swapUrl!!)
                            }

                            override fun onError(msg: String?, code: Int) {
                            }
                        })
                    }

                    EventTrackAgent.onClick(it)
                }
                listContainer.addView(this)
                bindItem("兑换码", null, XXUserCenterMenuItemView.ShapeStyle.INNER, false)
                StatisticsBinder.bindStatistical(this, AppStaticButtonStat("duihuanqu"))
            }
        }

        //成为作家
        if (!viewData.data.authorInfo.isAuthor() && advEnable) {
            XXUserCenterMenuItemView(activity).apply {
                setOnClickListener {
                    try {
                        URLCenter.excuteURL(
                            activity,
                            "https://author-portal.example/portal/appGuide/5",
                            null
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    EventTrackAgent.onClick(it)
                }
                listContainer.addView(this)
                bindItem("成为作家", null, XXUserCenterMenuItemView.ShapeStyle.INNER, false)
                StatisticsBinder.bindStatistical(this, AppStaticButtonStat("become_writer"))
            }
        }

        //帮助与反馈
        XXUserCenterMenuItemView(activity).apply {
            setOnClickListener {
                MainBridge.jumpToWebContents(activity)
                EventTrackAgent.onClick(it)
            }
            listContainer.addView(this)
            // The BOTTOM shape closes the list that the TOP row opened.
            bindItem("帮助与反馈", null, XXUserCenterMenuItemView.ShapeStyle.BOTTOM, false)
            StatisticsBinder.bindStatistical(this, AppStaticButtonStat("help"))
        }
        // Always returns true, because the fixed rows are added on every bind.
        return true
    }
}
