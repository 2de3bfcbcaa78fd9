/*
 * Gathers the app's navigation entry points as static methods, each packing its arguments into a
 * Bundle and starting a screen. Most go through PageFrameActivityLauncher with LaunchParams for
 * title, immersive mode, login need, view model and extras, several of them via jumpToPageFrame,
 * whose default route is the common fragment path. The comment detail, paragraph comment and
 * search jumps instead build an Intent for CommonPageFrameActivity, with the route under
 * PAGE_FRAME_FRAGMENT_PATH, and log rather than throw any exception. jumpToPay shares state with
 * the pay screen through a static callback field.
 */
package com.xx.reader

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.qq.reader.activity.WebBrowserForContents
import com.qq.reader.common.qurl.JumpActivityParameter
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.CommonPageFrameActivity
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.pageframe.PageFrameActivityLauncher
import com.xx.pay.activity.PayBridgeActivity
import com.xx.pay.common.PayTransferInfo
import com.xx.pay.payinject.IPayCallBack
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.author.XXAuthorHomePageViewModel
import com.xx.reader.bookcomment.detail.bean.AnchorInfo
import com.xx.reader.bookcomment.list.BookCommentListTransferInfo
import com.xx.reader.booklibrary.XXNewBookLibraryActivity
import com.xx.reader.bookshelf.viewmodel.XXProfileHistoryPageViewModel
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.homepage.detail.XXHomePageDetailViewModel
import com.xx.reader.honor.XXBookHonorViewModel
import com.xx.reader.main.bookstore.zone.XXZoneViewModel
import com.xx.reader.main.usercenter.follow.XXFollowViewModel
import com.xx.reader.main.usercenter.mymsg.MyMessageParam
import com.xx.reader.main.usercenter.mymsg.XXMyMsgTabActivity
import com.xx.reader.paracomment.reply.entity.ParaTransferInfo
import com.xx.reader.secondpage.XXSecondPageViewModel
import com.xx.reader.ugc.role.privilege.XXRolePrivilegeViewModel

object MainBridge {

    /**
     * 跳转作品荣誉
     */
    @JvmStatic
    fun jumpToBookHonor(
        activity: Activity, cbid: Long
    ) {
        // Reuses the generic page frame with the book honor view model. cbid goes in twice: once
        // as a long, and once through buildBidJson on its string form as the second-page X5
        // payload, while the pdid tags the page.
        val bundle = Bundle()
        bundle.putLong("cbid", cbid)
        bundle.putString("custom_second_page_pdid", "book_honor_page")
        bundle.putString(
            "custom_second_page_X5",
            AppStaticUtils.buildBidJson(cbid.toString())
        )
        jumpToPageFrame(
            activity, title = "作品荣誉", isLogin = false,
            viewModel = XXBookHonorViewModel::class.java,
            bundle = bundle
        )
    }

    /**
     * 跳转我的勋章
     */
    @JvmStatic
    fun jumpToMedal(
        activity: Activity, guid: String?
    ) {
        // guid may be null, in which case the key is still stored with a null value; no view model
        // is set, so the medal route alone decides the page.
        val bundle = Bundle()
        bundle.putString("currentGuid", guid)
        PageFrameActivityLauncher.launch(
            activity, RouterPath.My.mymedal,
            LaunchParams.Builder()
                .setImmerse(true)
                .setNeedLogin(false)
                .setTitle("我的勋章")
                .setExtras(bundle)
                .build()
        )
    }

    /**
     * 跳转我的消息
     */
    @JvmStatic
    fun jumpToMyMessage(
        activity: Activity, param: MyMessageParam
    ) {
        // Opens the message tab activity directly rather than through the page frame, copying
        // whatever MyMessageParam writes to its bundle into the intent extras.
        val intent = Intent(activity, XXMyMsgTabActivity::class.java)
        intent.putExtras(param.toBundle())
        activity.startActivity(intent)
    }

    /**
     * 跳转全部作品
     */
    @JvmStatic
    fun jumpToAuthorAllWorks(
        activity: Activity, authorId: String
    ) {
        // The author id is appended to the query string as is, so authorId 123 loads
        // booksByAuthorIdUrl?authorId=123; the second page keeps its defaults of immersive and
        // login required.
        jumpToSecondPage(
            activity, title = "全部作品",
            url = ServerUrl.BookDetail.booksByAuthorIdUrl + "?authorId=" + authorId,
            pdid = "author_all_work_page"
        )
    }

    /**
     * 跳转作者主页
     * @param authorId 作者id
     * @param uguid 作者uid
     */
    @JvmStatic
    fun jumpToAuthorHomePage(
        activity: Activity, authorId: Long, uguid: Long
    ) {
        // Both ids travel as longs under authorId and uguid; this page neither requires login nor
        // runs immersive.
        val builder = LaunchParams.Builder()
            .setImmerse(false)
            .setNeedLogin(false)
            .setViewModel(XXAuthorHomePageViewModel::class.java)
        val bundle = Bundle().apply {
            putLong("authorId", authorId)
            putLong("uguid", uguid)
        }
        PageFrameActivityLauncher.launch(
            activity,
            RouterPath.Author.infoPage,
            builder.setExtras(bundle).build()
        )
    }

    /**
     * 跳转书库页面
     */
    @JvmStatic
    fun jumpToBookLibrary(activity: Activity) {
        // Any exception from the launch is logged and swallowed, so the caller never sees a
        // failure from this jump.
        try {
            XXNewBookLibraryActivity.launch(activity)
        } catch (e: Exception) {
            Logger.e("MainBridge", "jumpToBookDetail | error = ${e.message}")
        }
    }

    /**
     * 跳转书评详情
     */
    @JvmStatic
    fun jumpToBookCommentDetail(
        activity: Activity, cbId: String,
        commentId: String, anchorInfo: AnchorInfo? = null, requestCode: Int? = -1
    ) {
        try {
            // Builds the intent by hand instead of through PageFrameActivityLauncher so it can
            // choose startActivityForResult; toPageFrameBundle flattens the LaunchParams into the
            // same extras as the route.
            val intent = Intent(activity, CommonPageFrameActivity::class.java)
            intent.putExtra(
                "PAGE_FRAME_FRAGMENT_PATH",
                RouterPath.Comment.comment_detail
            )
            val params = Bundle()
            params.putString("cbId", cbId)
            params.putString("commentId", commentId)
            // anchorInfo may be null; putSerializable then stores a null entry under the key.
            params.putSerializable("anchorInfo", anchorInfo)

            val pageFrameParams = LaunchParams.Builder()
                .setTitle("书评详情")
                .setImmerse(true)
                .setNeedLogin(true)
                .setExtras(params)
                .build()
            intent.putExtras(pageFrameParams.toPageFrameBundle())
            // Only a positive code asks for a result: the default -1, an explicit 0 or null all
            // use startActivity, while requestCode 7 comes back through onActivityResult with code
            // 7.
            if (requestCode != null && requestCode > 0) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            Logger.e("MainBridge", "jumpToBookCommentDetail | error = ${e.message}")
        }
    }

    /**
     * 跳转书评列表
     */
    @JvmStatic
    fun openBookCommentList(activity: Activity, info: BookCommentListTransferInfo) {
        // Hands the transfer info's bundle to the comment list route with no view model; the page
        // stays immersive and opens without login.
        jumpToPageFrame(
            activity, title = "书评", isLogin = false,
            path = RouterPath.Comment.comment_list,
            bundle = info.toBundle()
        )
    }

    /**
     * 跳转书籍详情页
     */
    @JvmStatic
    fun jumpToBookDetail(
        activity: Activity, bookId: Long, statParams: String?
    ) {
        // Delegates to the full overload with an empty pdId and isAsnyc set to false.
        jumpToBookDetail(activity, bookId, "", false, statParams, null)
    }

    /**
     * 跳转书籍详情页
     */
    @JvmStatic
    fun jumpToBookDetail(
        activity: Activity, bookId: Long, pdId: String?,
        isAsnyc: Boolean?, statParams: String?, jpParameter: JumpActivityParameter?
    ) {
        try {
            // The open is delegated to BookstoreServiceImpl; any exception from it is logged
            // rather than propagated.
            BookstoreServiceImpl
                .openBookDetail(activity, bookId, isAsnyc, pdId)
        } catch (e: Exception) {
            Logger.e("MainBridge", "jumpToBookDetail | error = ${e.message}")
        }
    }

    /**
     * 跳转书评人详情页
     */
    @JvmStatic
    fun jumpToReviewerDetail(activity: Activity) {
        // Needs login and runs immersive; no extras are passed, so the page gets nothing from the
        // caller.
        val builder = LaunchParams.Builder()
            .setImmerse(true)
            .setNeedLogin(true)
            .setViewModel(XXFollowViewModel::class.java)

        PageFrameActivityLauncher.launch(
            activity, RouterPath.BookStore.reviewerDetail,
            builder.build()
        )
    }

    /**
     * 跳转书城专区
     */
    @JvmStatic
    fun jumpToBookstoreZone(activity: Activity, type: Int) {
        val builder = LaunchParams.Builder()
            .setImmerse(true)
            .setNeedLogin(true)
            .setViewModel(XXZoneViewModel::class.java)
        // The zone type is stored as an int under type, and the page requires login.
        val bundle = Bundle().apply {
            putInt("type", type)
        }
        PageFrameActivityLauncher.launch(activity, RouterPath.BookStore.zone, builder.setExtras(bundle).build())
    }

    /**
     * 作者关注列表
     */
    @JvmStatic
    fun jumpToFollowList(
        activity: Activity
    ) {
        val builder = LaunchParams.Builder()
            .setImmerse(true)
            .setNeedLogin(true)
            .setViewModel(XXFollowViewModel::class.java)
        PageFrameActivityLauncher.launch(
            activity, RouterPath.Author.list, builder.build()
        )
    }

    /**
     * 跳转帮助中心
     */
    @JvmStatic
    @SuppressLint("WrongConstant")
    fun jumpToWebContents(activity: Activity) {
        val intent = Intent()
        intent.setClass(activity, WebBrowserForContents::class.java)
        // Assigning flags replaces any earlier flags; REORDER_TO_FRONT brings an existing instance
        // of the contents browser to the top of the task instead of stacking a new one.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        // The help centre URL travels under the com.xx.reader.WebContent extra key.
        intent.putExtra("com.xx.reader.WebContent", ServerUrl.H5.helpCenterUrl)
        activity.startActivity(intent)
    }

    /**
     * 跳转书单卡片
     */
    @JvmStatic
    fun jumpToRecommendDetail(
        activity: Activity, recommendId: Long
    ) {
        val builder = LaunchParams.Builder()
            .setImmerse(true)
            .setNeedLogin(false)
            .setViewModel(XXHomePageDetailViewModel::class.java)
        // recommendId is the only extra, and the list detail page opens without login.
        val bundle = Bundle().apply {
            putLong("recommendId", recommendId)
        }

        PageFrameActivityLauncher.launch(
            activity, RouterPath.HomePage.recommend_detail,
            builder.setExtras(bundle).build()
        )
    }

    /**
     * 跳转段评详情
     */
    @JvmStatic
    fun jumpToParaComment(
        activity: Activity, transferInfo: ParaTransferInfo
    ) {
        try {
            val intent = Intent(activity, CommonPageFrameActivity::class.java)
            intent.putExtra(
                "PAGE_FRAME_FRAGMENT_PATH",
                RouterPath.Comment.para_comment_detail
            )
            val pageFrameParams = LaunchParams.Builder()
                .setTitle("段评")
                .setImmerse(true)
                .setNeedLogin(true)
                .setExtras(transferInfo.toBundle())
                .build()
            intent.putExtras(pageFrameParams.toPageFrameBundle())
            // A non-null extraFrom is converted with toInt and used as the request code so the
            // caller gets a result; otherwise the page starts without one.
            transferInfo.extraFrom?.let {
                activity.startActivityForResult(intent, it.toInt())
            } ?: kotlin.run {
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            Logger.e("MainBridge", "jumpToBookDetail | error = ${e.message}")
        }
    }

    /**
     * 跳转用户最近在读
     */
    @JvmStatic
    fun jumpToProfileHistory(activity: Activity, title: String) {
        // The caller supplies the title; the history page needs no login.
        val builder = LaunchParams.Builder()
            .setTitle(title)
            .setImmerse(true)
            .setNeedLogin(false)
            .setViewModel(XXProfileHistoryPageViewModel::class.java)

        PageFrameActivityLauncher.launch(
            activity,
            RouterPath.ProfileHistory.profileHistoryPage,
            builder.build()
        )
    }

    /**
     * 跳转排行榜页面
     */
    @JvmStatic
    fun jumpToRank(
        activity: Activity, _id: Int?, pagesize: Int?
    ) {

        // No title, immersive or login flag is set here, so the rank page gets whatever
        // LaunchParams.Builder uses by default.
        val builder = LaunchParams.Builder()
        // Keys are set only for non-null arguments, and pagesize is capped at 100: 250 is stored
        // as 100, 30 stays 30, and null leaves pagesize out of the bundle.
        val bundle = Bundle().apply {
            _id?.run {
                putInt("cId", this)
            }
            pagesize?.run {
                putInt("pagesize", pagesize.coerceAtMost(100))
            }
        }
        PageFrameActivityLauncher.launch(
            activity, RouterPath.BookStore.rank, builder.setExtras(bundle).build()
        )
    }

    /**
     * 跳转角色特权页面
     */
    @JvmStatic
    fun jumpToRolePrivilege(
        activity: Activity, roleId: String, cbid: Long, from: Int = -1
    ) {
        val builder = LaunchParams.Builder()
            .setImmerse(true)
            .setNeedLogin(false)
            .setViewModel(XXRolePrivilegeViewModel::class.java)
        // from defaults to -1 when the caller gives no source.
        val bundle = Bundle().apply {
            putString("roleId", roleId)
            putLong("cbid", cbid)
            putInt("from", from)
        }
        PageFrameActivityLauncher.launch(
            activity, RouterPath.Role.rolePrivilege,
            builder.setExtras(bundle).build()
        )
    }

    /**
     * 跳转搜索页面
     */
    @JvmStatic
    fun jumpToSearch(activity: Activity, key: String, event: String) {
        try {
            val intent = Intent(activity, CommonPageFrameActivity::class.java)
            intent.putExtra(
                "PAGE_FRAME_FRAGMENT_PATH",
                RouterPath.PagePath.book_search
            )
            val pageFrameParams = LaunchParams.Builder()
                .setImmerse(false)
                .setNeedLogin(true)
                .setTitle("搜索")
                .build()
            intent.putExtras(pageFrameParams.toPageFrameBundle())
            // KEY and EVENT go straight onto the intent after the page frame bundle, not inside
            // the LaunchParams extras, so the search page reads them from the top-level intent
            // extras.
            intent.putExtra("KEY", key)
            intent.putExtra("EVENT", event)
            activity.startActivity(intent)
        } catch (e: Exception) {
            Logger.e("MainBridge", "jumpToSearch | error = ${e.message}")
        }
    }

    /**
     * 跳转二级外链页面
     * @param title 标题
     * @param isImmerse 是否沉浸式
     * @param isLogin 是否需要登录
     * @param url 跳转url
     * @param secondPageArgumentStr custom_second_page_arguments 保存的参数
     * @param pdid 建议传pdid
     */
    @JvmStatic
    fun jumpToSecondPage(
        activity: Activity, title: String? = null,
        isImmerse: Boolean = true, isLogin: Boolean = true,
        url: String? = null, secondPageArgumentStr: String? = null,
        pdid: String? = null
    ) {
        // Only non-null arguments become bundle entries, so an omitted url or pdid leaves its key
        // absent rather than null; every page opened here shares XXSecondPageViewModel on the
        // common fragment path.
        val bundle = Bundle().apply {
            url?.run {
                putString("second_page_url", this)
            }
            secondPageArgumentStr?.run {
                putString("custom_second_page_arguments", this)
            }
            pdid?.run {
                putString("custom_second_page_pdid", this)
            }
        }
        jumpToPageFrame(
            activity, title = title, isImmerse = isImmerse,
            isLogin = isLogin,
            viewModel = XXSecondPageViewModel::class.java,
            bundle = bundle
        )
    }

    /**
     * @param activity
     * @param title 标题
     * @param isImmerse 是否沉浸式
     * @param isLogin 是否已登录
     * @param viewModel ViewModel，一般传当前页面的
     * @param path 跳转的路由地址
     * @param bundle 传递的数据
     */
    @JvmStatic
    fun jumpToPageFrame(
        activity: Activity, title: String? = null,
        isImmerse: Boolean = true, isLogin: Boolean = true,
        viewModel: Class<out BasePageFrameViewModel>? = null,
        path: String = RouterPath.PagePath.common_fragment,
        bundle: Bundle? = null
    ) {
        // With path left at its default the page is the common fragment; bundle, title and
        // viewModel are handed to the builder as given, nulls included.
        PageFrameActivityLauncher.launch(
            activity, path,
            LaunchParams.Builder().setExtras(bundle)
                .setTitle(title)
                .setImmerse(isImmerse)
                .setNeedLogin(isLogin)
                .setViewModel(viewModel)
                .build()
        )
    }

    /**
     * 跳转支付
     */
    @JvmStatic
    fun jumpToPay(
        activity: Activity, info: PayTransferInfo, payCallBack: IPayCallBack?
    ) {
        // The callback is stored in a static field on PayBridgeActivity before the activity starts
        // so the pay screen can find it; each call replaces the previous callback, including with
        // null.
        PayBridgeActivity.sIPayCallBack = payCallBack
        val intent = Intent(activity, PayBridgeActivity::class.java)
        intent.putExtras(info.toBundle())
        activity.startActivity(intent)
    }

}
