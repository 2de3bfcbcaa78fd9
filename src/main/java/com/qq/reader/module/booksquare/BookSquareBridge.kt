/*
 * Routes book square navigation: each public entry point builds an Intent and starts it from the
 * caller's Activity. Most targets are CommonPageFrameActivity, which picks its fragment from a
 * PAGE_FRAME_FRAGMENT_PATH route and a params Bundle. The two commit entry points run a chain
 * first: an optional loading dialog, LoginUtil.requireLogin, LoginUtil.checkPhoneBound, then a
 * server permission task queued on ReaderTaskHandler. Only a response code of 0 reaches the
 * private commitPost or commitTopic, and each exit from that chain dismisses the dialog. Most
 * screens are started for a result with their own request code, so the caller can tell them apart
 * in onActivityResult.
 */
package com.qq.reader.module.booksquare

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.common.utils.QRToastUtil
import com.qq.reader.common.utils.printLog
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.booksquare.data.User
import com.qq.reader.module.booksquare.mine.BookSquareMineSquareActivity
import com.qq.reader.module.booksquare.post.PostData
import com.qq.reader.module.booksquare.post.commit.BookSquareCheckUserCommitPostTask
import com.qq.reader.module.booksquare.post.list.BookSquareUserPostListFragment
import com.qq.reader.module.booksquare.post.main.BookSquarePostMainFragment
import com.qq.reader.module.booksquare.topic.TopicData
import com.qq.reader.module.booksquare.topic.commit.BookSquareCheckUserCommitTopicTask
import com.qq.reader.module.booksquare.utils.LoginUtil
import com.qq.reader.pageframe.CommonPageFrameActivity
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.view.BlueCircleBlackBGDialog
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject

/**
 * def : 书荒广场相关页面跳转入口
 */
object BookSquareBridge {

    /**
     * 跳转到书籍详情页，type 为 1 或 2 时分别走不同的详情页
     */
    @JvmStatic
    fun jumpToBook(activity: Activity, bookData: PostData.BookData) {
        // Type 1 opens the book detail and type 2 opens the audiobook detail. Any other type falls
        // through and nothing is opened. bid is passed in its string form, with statParams
        // unchanged.
        when (bookData.type) {
            1 -> JumpActivityUtil.goBookDetail(activity, bookData.bid.toString(), bookData.statParams, null, null)
            2 -> JumpActivityUtil.goAudioBookDetail(activity, bookData.bid.toString(), bookData.statParams, null, null)
        }
    }

    /**
     * 登录并校验发帖权限后跳转到发帖页面
     */
    @JvmStatic
    @JvmOverloads
    fun jumpToCommitPost(
        activity: Activity,
        topicData: TopicData,
        postData: PostData? = null,
        isShowDialog: Boolean = true
    ) {
        // Any Activity that is not a ReaderBaseActivity returns silently, before a dialog is shown
        // and with no feedback to the user.
        if (activity !is ReaderBaseActivity) {
            return
        }
        // Kept nullable so that when isShowDialog is false, every later dialog?.safeDismiss() does
        // nothing.
        var dialog: BlueCircleBlackBGDialog? = null
        if (isShowDialog) {
            dialog = BlueCircleBlackBGDialog(activity)
            dialog.setMessage("正在加载...")
            dialog.show()
        }
        // If the user is not logged in, the chain ends and only the dialog is dismissed. A
        // logged-in user moves on to the phone binding check.
        LoginUtil.requireLogin(activity) { isLogged ->
            if (isLogged) {
                LoginUtil.checkPhoneBound(activity) { isBound, errMsg ->
                    if (!isBound) {
                        // The dialog is dismissed before the toast so the loading dialog does not
                        // stay up. errMsg from checkPhoneBound is shown as given.
                        dialog?.safeDismiss()
                        QRToastUtil.showToast(errMsg)
                    } else {
                        // Start time used only by the logs below, which report the elapsed
                        // milliseconds in both the failure and the success callback.
                        val timeStart = System.currentTimeMillis()
                        // Only the permission check runs here. The commit screen is opened later
                        // from the success callback, so commitPost runs only after a server answer
                        // with code 0.
                        ReaderTaskHandler.getInstance().addTask(BookSquareCheckUserCommitPostTask(object: ReaderJSONNetTaskListener {
                            override fun onConnectionError(task: ReaderProtocolTask?, ex: Exception?) {
                                "checkCommitPost: failed | time = ${System.currentTimeMillis() - timeStart}".printLog("BookSquareBridge")
                                "jumpToCommitPost | connect error = ${ex?.message}".printLog("BookSquareBridge")
                                // A connection error shows the generic network toast and dismisses
                                // the dialog. Nothing is retried.
                                QRToastUtil.showNetError()
                                dialog?.safeDismiss()
                            }

                            override fun onConnectionRecieveData(
                                task: ReaderProtocolTask?,
                                response: String?,
                                costTime: Long
                            ) {
                                "checkCommitPost: success | time = ${System.currentTimeMillis() - timeStart}".printLog("BookSquareBridge")
                                // Any exception thrown inside the try becomes the unknown error
                                // toast. The finally block dismisses the dialog on every path,
                                // including success.
                                try {
                                    if (response == null) {
                                        // A null response is turned into an exception so that it
                                        // takes the same catch path as malformed JSON.
                                        throw NullPointerException("response is null")
                                    }
                                    val json = JSONObject(response)
                                    // A missing code field defaults to 0 and is treated as
                                    // success. For example, {"code":3,"msg":"x"} shows a toast
                                    // with x, while {"code":3} shows the unknown error toast.
                                    val code = json.optInt("code", 0)
                                    val msg = json.optString("msg", "")
                                    if (code == 0) {
                                        // Opens the commit post screen. If postData is given, it
                                        // is marked as an edit there.
                                        commitPost(activity, topicData, postData)
                                    } else if (msg.isNotEmpty()) {
                                        "jumpToCommitPost | error = $msg".printLog("BookSquareBridge")
                                        QRToastUtil.showToast(msg)
                                    } else {
                                        "jumpToCommitPost | unknown error".printLog("BookSquareBridge")
                                        QRToastUtil.showUnknownError()
                                    }
                                } catch (ex: Exception) {
                                    "jumpToCommitPost | error = ${ex.message}".printLog("BookSquareBridge")
                                    QRToastUtil.showUnknownError()
                                } finally {
                                    dialog?.safeDismiss()
                                }
                            }
                        }))
                    }
                }
            } else {
                // Login was declined or failed, so only the dialog is closed.
                dialog?.safeDismiss()
            }
        }
    }

    /**
     * 登录并校验发话题权限后跳转到发话题页面
     */
    @JvmStatic
    @JvmOverloads
    fun jumpToCommitTopic(
        activity: Activity,
        topicData: TopicData? = null,
        isShowDialog: Boolean = true
    ) {
        // Same chain as jumpToCommitPost, but the check uses the topic task and the chain ends in
        // commitTopic, where topicData is optional.
        if (activity !is ReaderBaseActivity) {
            return
        }
        var dialog: BlueCircleBlackBGDialog? = null
        if (isShowDialog) {
            dialog = BlueCircleBlackBGDialog(activity)
            dialog.setMessage("正在加载...")
            dialog.show()
        }
        LoginUtil.requireLogin(activity) { isLogged ->
            if (isLogged) {
                LoginUtil.checkPhoneBound(activity) { isBound, errMsg ->
                    if (!isBound) {
                        dialog?.safeDismiss()
                        QRToastUtil.showToast(errMsg)
                    } else {
                        val timeStart = System.currentTimeMillis()
                        ReaderTaskHandler.getInstance().addTask(BookSquareCheckUserCommitTopicTask(object: ReaderJSONNetTaskListener {
                            override fun onConnectionError(task: ReaderProtocolTask?, ex: Exception?) {
                                "checkCommitTopic: failed | time = ${System.currentTimeMillis() - timeStart}".printLog("BookSquareBridge")
                                "jumpToCommitTopic | connect error = ${ex?.message}".printLog("BookSquareBridge")
                                QRToastUtil.showNetError()
                                dialog?.safeDismiss()
                            }

                            override fun onConnectionRecieveData(
                                task: ReaderProtocolTask?,
                                response: String?,
                                costTime: Long
                            ) {
                                "checkCommitTopic: success | time = ${System.currentTimeMillis() - timeStart}".printLog("BookSquareBridge")
                                try {
                                    if (response == null) {
                                        throw NullPointerException("response is null")
                                    }
                                    val json = JSONObject(response)
                                    // Same rule as the post check: a missing code counts as 0, and
                                    // a non-zero code shows msg when it is present, otherwise the
                                    // unknown error toast.
                                    val code = json.optInt("code", 0)
                                    val msg = json.optString("msg", "")
                                    if (code == 0) {
                                        // A null topicData opens the screen with no topic data,
                                        // while a non-null one is marked as an edit in
                                        // commitTopic.
                                        commitTopic(activity, topicData)
                                    } else if (msg.isNotEmpty()) {
                                        "jumpToCommitTopic | error = $msg".printLog("BookSquareBridge")
                                        QRToastUtil.showToast(msg)
                                    } else {
                                        "jumpToCommitTopic | unknown error".printLog("BookSquareBridge")
                                        QRToastUtil.showUnknownError()
                                    }
                                } catch (ex: Exception) {
                                    "jumpToCommitTopic | error = ${ex.message}".printLog("BookSquareBridge")
                                    QRToastUtil.showUnknownError()
                                } finally {
                                    dialog?.safeDismiss()
                                }
                            }
                        }))
                    }
                }
            } else {
                dialog?.safeDismiss()
            }
        }
    }

    /**
     * 跳转到我的广场页面
     */
    @JvmStatic
    fun jumpToMineSquare(activity: Activity) {
        // Launch failures are caught and only logged, so the caller gets neither a toast nor an
        // exception.
        try {
            val intent = Intent(activity, BookSquareMineSquareActivity::class.java)
            activity.startActivity(intent)
        } catch (e: Exception) {
            Logger.e("BookSquareBridge", "jumpToTopicMain | error = ${e.message}")
        }
    }

    /**
     * 跳转到帖子详情页
     */
    @JvmStatic
    @JvmOverloads
    fun jumpToPostMain(
        activity: Activity,
        topicId: String,
        postId: String = "",
        postData: PostData? = null,
        replyCursor : Int = -1
    ) {
        // topicId is required. An empty one shows the parameter error toast and returns before any
        // Intent is built.
        if (topicId.isEmpty()) {
            QRToastUtil.showParamError()
            "jumpToPostMain | error = no topicId".printLog("BookSquareBridge")
            return
        }
        // The post id can come from postData.id or from postId. If both are null or empty, it is a
        // parameter error.
        val id = postData?.id
        if (id.isNullOrEmpty() && postId.isEmpty()) {
            QRToastUtil.showParamError()
            "jumpToPostMain | error = no postId".printLog("BookSquareBridge")
            return
        }
        val intent = Intent(activity, CommonPageFrameActivity::class.java)
        // Route string that tells CommonPageFrameActivity which fragment to host. The fragment's
        // arguments travel in the Bundle stored under the extra key set below.
        intent.putExtra("PAGE_FRAME_FRAGMENT_PATH", "/book_square/post_main")
        val bundle = Bundle()
        bundle.putString(BookSquarePostMainFragment.FRAGMENT_PARAM_TOPIC_ID, topicId)
        // A non-empty postData.id takes precedence over postId.
        bundle.putString(BookSquarePostMainFragment.FRAGMENT_PARAM_POST_ID, if (id.isNullOrEmpty()) postId else id)
        // A null postData is stored as a null Parcelable. replyCursor is -1 when the caller does
        // not pass one.
        bundle.putParcelable(BookSquarePostMainFragment.FRAGMENT_PARAM_POST_DATA, postData)
        bundle.putInt(BookSquarePostMainFragment.FRAGMENT_PARAM_REPLY_CURSOR, replyCursor)
        intent.putExtra("BookSquarePostDetailFragment/params", bundle)
        // LaunchParams configures the hosting frame: a title bar with a back button, but no title
        // text on this page.
        val builder = LaunchParams.Builder()
        builder.setShowTitleBar(true)
        builder.setShowBackButton(true)
        intent.putExtra("PAGE_FRAME_FRAGMENT_PARAMS", builder.build())
        // Started for a result with request code 5104, so the caller's onActivityResult can tell
        // this screen apart from the others started here.
        activity.startActivityForResult(intent, 5104)
    }

    /**
     * 跳转到话题列表页
     */
    @JvmStatic
    fun jumpToTopicList(activity: Activity) {
        // Like jumpToMineSquare, a launch failure here is only logged.
        try {
            val intent = Intent(activity, CommonPageFrameActivity::class.java)
            intent.putExtra("PAGE_FRAME_FRAGMENT_PATH", "/book_square/topic_list")
            val builder = LaunchParams.Builder()
            builder.setShowTitleBar(true)
            builder.setShowBackButton(true)
            // Unlike the post detail page, this frame gets fixed title text in its title bar.
            builder.setTitle("书荒广场")
            intent.putExtra("PAGE_FRAME_FRAGMENT_PARAMS", builder.build())
            activity.startActivityForResult(intent, 5105)
        } catch (e: Exception) {
            Logger.e("BookSquareBridge", "jumpToTopicList | error = ${e.message}")
        }
    }

    /**
     * 跳转到话题详情页
     */
    @JvmStatic
    fun jumpToTopicMain(activity: Activity, topicData: TopicData) {
        // No LaunchParams are attached here, only the route and topicData bundled under the post
        // list fragment's keys. There is no try block, so a launch failure propagates to the
        // caller.
        val intent = Intent(activity, CommonPageFrameActivity::class.java)
        intent.putExtra("PAGE_FRAME_FRAGMENT_PATH", "/book_square/topic_main")
        val bundle = Bundle()
        bundle.putParcelable("BookSquarePostListFragment/params/topicData", topicData)
        intent.putExtra("BookSquarePostListFragment/params", bundle)
        activity.startActivityForResult(intent, 5103)
    }

    /**
     * 跳转到某个作者信息页面
     */
    @JvmStatic
    fun jumpToAuthorProfile(activity: Activity, userInfo: User) {
        // Users who are not authors are ignored with no feedback. Authors open the author page
        // with their authorId, nickname and avatarUrl.
        if (userInfo.isAuthor()) {
            JumpActivityUtil.goAuthorPage(activity, userInfo.authorId, userInfo.nickname, userInfo.avatarUrl, null)
        }
    }

    /**
     * 跳转到用户的帖子列表页
     */
    @JvmStatic
    @JvmOverloads
    fun jumpToUserPostList(activity: Activity, userId: String) {
        // Only userId is passed to the fragment. The frame shows a title bar with title text and a
        // back button.
        val intent = Intent(activity, CommonPageFrameActivity::class.java)
        intent.putExtra("PAGE_FRAME_FRAGMENT_PATH", "/book_square/user_post_list")
        val bundle = Bundle()
        bundle.putString(BookSquareUserPostListFragment.FRAGMENT_PARAM_USER_ID, userId)
        intent.putExtra("BookSquarePostDetailFragment/params", bundle)
        val builder = LaunchParams.Builder()
        builder.setTitle("帖子")
        builder.setShowTitleBar(true)
        builder.setShowBackButton(true)
        intent.putExtra("PAGE_FRAME_FRAGMENT_PARAMS", builder.build())
        activity.startActivityForResult(intent, 5106)
    }


    /**
     * 跳转到发帖页面，传入 postData 时为编辑帖子
     */
    private fun commitPost(activity: Activity, topicData: TopicData, postData: PostData?) {
        val intent = Intent(activity, CommonPageFrameActivity::class.java)
        intent.putExtra("PAGE_FRAME_FRAGMENT_PATH", "/book_square/commit_post")
        val bundle = Bundle()
        bundle.putParcelable("BookSquareCommitPostFragment/params/topicData", topicData)
        // Setting isEdit changes the caller's own PostData object before it is parceled, so that
        // object still reads as an edit afterwards. A null postData stays null in the bundle.
        postData?.isEdit = true
        bundle.putParcelable("BookSquareCommitPostFragment/params/postData", postData)
        intent.putExtra("BookSquareCommitPostFragment/params", bundle)
        activity.startActivityForResult(intent, 5101)
    }

    /**
     * 跳转到发话题页面，传入 topicData 时为编辑话题
     */
    private fun commitTopic(activity: Activity, topicData: TopicData?) {
        val intent = Intent(activity, CommonPageFrameActivity::class.java)
        intent.putExtra("PAGE_FRAME_FRAGMENT_PATH", "/book_square/commit_topic")
        val bundle = Bundle()
        // As in commitPost, the caller's TopicData object is marked as an edit, and a null
        // topicData is put into the bundle as null.
        topicData?.isEdit = true
        bundle.putParcelable("BookSquareCommitTopicFragment/params/topicData", topicData)
        intent.putExtra("BookSquareCommitTopicFragment/params", bundle)
        // Request code 5102 lets the caller tell this topic screen apart from the post screen
        // started with 5101.
        activity.startActivityForResult(intent, 5102)
    }
}
