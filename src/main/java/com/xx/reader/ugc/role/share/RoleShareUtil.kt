/*
 * Builds and routes the role, voice and chat share flows. shareRole fills a share dialog for a
 * RoleShareBean; voiceShare builds a request and sends it through shareToPlatform; the chat and
 * memory helpers pack messages into a VcChatShareBean and open RoleShareActivity. Shared state
 * lives in the singleton: shareRole stores the bean that the copy-link statistic and
 * openRoleShareFromDialog read later, and showLoadingDialog creates loadingDialog, which the back
 * key, cancel or MyHandler clear. In the voice flow, shareWithTimeout posts message 100005 after
 * 300 ms, while load errors post 100006; MyHandler reacts to both codes and passes each one on to
 * ShareClientImpl.finishShareListener.
 */
package com.xx.reader.ugc.role.share

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.qq.reader.common.emotion.EmoUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.QRCodeUtil
import com.qq.reader.common.utils.bindStatistical
import com.qq.reader.component.logger.Logger
import com.qq.reader.cservice.sns.qq.QQShareManager
import com.qq.reader.share.MiscService
import com.qq.reader.share.ShareClientImpl
import com.qq.reader.share.ShareListener
import com.qq.reader.share.ShareRequestAction
import com.qq.reader.share.request.IShareClientApi
import com.qq.reader.share.request.IShareDialog
import com.qq.reader.share.request.IShareDlgAdapter
import com.qq.reader.share.request.MultiPageProvider
import com.qq.reader.share.request.OnFinishShareListener
import com.qq.reader.share.request.ShareClientUtil
import com.qq.reader.share.request.ShareRequestForBookShareApi
import com.qq.reader.share.request.ShareRequestForPage
import com.qq.reader.share.server.api.ShareServerRuntime
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.util.ShareServerUtil
import com.qq.reader.view.BlueCircleBlackBGDialog
import com.qq.reader.view.ReaderToast
import com.qq.reader.weiboapi.WeiboShareActivity
import com.qq.reader.wxapi.WXShareManager
import com.tencent.qmethod.pandoraex.monitor.ClipboardMonitor
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.net.NetReq
import com.xx.reader.net.NetResponse
import com.xx.reader.ugc.role.bean.RoleChatShareBean
import com.xx.reader.ugc.role.bean.RoleShareBean
import com.xx.reader.ugc.role.bean.VcChatShareBean
import com.xx.reader.ugc.role.bean.VcMemoryDetailBean
import com.xx.reader.utils.ClipboardUtil
import com.xx.reader.virtualcharacter.bean.XxChatCharacterBean
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.router.YWRouter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import kotlin.jvm.JvmStatic

/**
 * A singleton, so shareBean, loadingDialog and handler are shared by every caller in the process;
 * a second shareRole call replaces the bean that items of an earlier dialog read.
 */
@Suppress("UNCHECKED_CAST", "ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
object RoleShareUtil {

    /**
     * Set only by shareRole. It is read through getShareBean for the copy-link statistic and by
     * openRoleShareFromDialog, so both see the role shared last, or null before any shareRole
     * call.
     */
    private var shareBean:RoleShareBean?=null

    /**
     * Appends one extra copy-link entry to the dialog's row of share ways; when vg is null the
     * item is inflated and wired but never added. Because the item is inflated with no parent, the
     * LinearLayout params below give its size, and a 10 dp right margin separates it from the next
     * entry.
     */
    @SuppressLint("WrongConstant")
    private fun fillShareWayView(
        activity: Activity, vg: ViewGroup?,
        req: ShareRequestForPage
    ) {
        var item1 =
            LayoutInflater.from(activity).inflate(R.layout.sharedialog_item, null) as RelativeLayout
        var img1 = item1.findViewById<ImageView>(R.id.img)
        var txt1 = item1.findViewById<TextView>(R.id.txt)
        txt1.text = "复制链接"
        img1.setImageResource(R.drawable.xx_share_copy_link)

        // The statistic reads the role id from shareBean at collection time, not from req, so it
        // follows the latest shareRole call.
        item1.bindStatistical(object : AppStaticButtonStat("copy_link") {
            override fun collect(set: DataSet?) {
                super.collect(set)
                set?.put("pdid","role_share_window")
                set?.put("x5",buildRoleIdParams(getShareBean()?.shareItem?.roleId))
            }
        })
        item1.setOnClickListener { view -> copyShareLink(req, view) }
        var lparams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lparams.setMargins(0, 0, YWCommonUtil.dpToPx(10f), 0)
        vg?.addView(item1, lparams)
    }

    /**
     * Copies req's share URL to the clipboard, using the ClipData API from Honeycomb on and the
     * text clipboard below it. The toast appears only when a manager is obtained, while the click
     * is tracked in either case.
     */
    private fun copyShareLink(
        req: ShareRequestForPage,
        view: View
    ) {
        var shareUrl = req.getShareUrl()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            var clipboardManager = ClipboardUtil.getClipboardManager(
                ReaderApplication.getInstance().applicationContext, false
            ) as android.content.ClipboardManager?
            if (clipboardManager != null) {
                ClipboardMonitor.setPrimaryClip(
                    clipboardManager,
                    ClipData.newPlainText("MuPDF", shareUrl)
                )
                ReaderToast.makeTextWithMessage(
                    ReaderApplication.getApplicationImp(),
                    "复制成功", Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            var clipboardManager = ClipboardUtil.getTextClipboardManager(
                ReaderApplication.getInstance().applicationContext,
                false
            ) as android.text.ClipboardManager?
            if (clipboardManager != null) {
                clipboardManager.text = shareUrl
                ReaderToast.makeTextWithMessage(
                    ReaderApplication.getApplicationImp(), "复制成功",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        EventTrackAgent.onClick(view)
    }

    /**
     * Resolves the path for a shared image in the share cache directory and creates that directory
     * if needed; mkdir makes only the last level, so its parent must already exist. For name
     * role_1 the result is cacheDir/role_1.jpg. The file itself is not created here.
     */
    @JvmStatic
    fun getShareImageFile(name:String):File{
        var cacheDir = ShareClientUtil.getShareCacheDir(ReaderApplication.getInstance().applicationContext)
        var cacheDirFile = File(cacheDir)
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdir()
        }
        var fileName = name + ".jpg"
        return File(cacheDir, fileName)
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to the file that getShareImageFile gives for name,
     * replacing any earlier file of that name. A null bitmap does nothing, and open or write
     * failures are printed rather than thrown. The stream is closed in finally, so a failed
     * compress does not leave it open.
     */
    @JvmStatic
    fun saveBitmapToFile(bitmap: Bitmap?,name:String){
        if (bitmap == null){
            return
        }
        var shareImageFile = getShareImageFile(name)
        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(shareImageFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream)
            outputStream.flush()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            outputStream?.close()
        }
    }

    /**
     * Records roleItem in shareBean and builds the request texts from the nickname, unlock percent
     * and share link. It then adds the copy-link entry, wires the dialog's two poster children and
     * shows the dialog.
     */
    @JvmStatic
    fun shareRole(activity: Activity, roleItem: RoleShareBean?){
        shareBean = roleItem
        val title = StringBuffer().append("「")
            .append(roleItem?.shareItem?.nickname)
            .append("」角色档案解密中")
            .toString()
        val subText = StringBuffer()
            .append("当前进度")
            .append(roleItem?.shareItem?.shareUnlockPercent)
            .append("%,快来围观")
            .toString()
        val sourceName = StringBuffer("示例阅读")
            .append("「").append(roleItem?.shareItem?.nickname).append( "」角色档案正在解密中,")
            .append( "当前进度")
            .append(roleItem?.shareItem?.shareUnlockPercent)
            .append("%,点击围观:")
            .append(roleItem?.shareItem?.shareQurl)
            .toString()

        // Encodes shareQurl to UTF-8 bytes and decodes them back with UTF-8; a null bean, item or
        // link leaves the summary null.
        val summary = roleItem?.shareItem?.shareQurl?.toByteArray()?.let { String(it, Charset.forName("UTF-8")) }
        val req = ShareRequestForPage(activity).setSummary(summary)
                .setShareUrl(roleItem?.shareItem?.avatarUrl)
                .setSourceName(title)
                .setText(subText)
                .setSubtitle(sourceName) as ShareRequestForPage
        // Gives the dialog the role poster layout, the container id for other views, UI type 1 and
        // no tips view or multi-page provider; collect adds the page and type fields to the
        // dialog's statistics.
        val provider = object: IShareDlgAdapter {
            override fun getDialogLayoutId(): Int {
                return R.layout.xx_layout_role_share_poster_dialog
            }

            override fun getOnClickView(): Int {
                return 0
            }

            override fun getOtherViewGroup(): Int {
                return R.id.ll_other
            }

            override fun getTipsView(): View? {
                return null
            }

            override fun getShareUIType(): Int {
                return 1
            }

            override fun getMultiProvider(): MultiPageProvider? {
                return null
            }

            override fun collect(dataSet: DataSet) {
                dataSet.put("pdid","role_share_window")
                dataSet.put("dt","button")
            }

        }
        // Platform codes are handed to the dialog in this order, and shareToPlatform handles these
        // same numbers. The copy-link entry is added separately by fillShareWayView rather than by
        // a code.
        val platforms = ArrayList<Int>()
        platforms.add(4)
        platforms.add(1)
        platforms.add(0)
        platforms.add(2)
        platforms.add(3)

        // The content carries the role id JSON, e.g. {"role_id":"r1"} for roleId r1.
        req.setRequestCode(3)
        req.setContent(buildRoleIdParams(roleItem?.shareItem?.roleId))
        // When a share way is chosen, the callback reports the share to the server through
        // onShareRequestClick.
        var createShareDialogWithOptions = YWRouter.getProvider<IShareClientApi>(
                IShareClientApi::class.java!!
        ).createShareDialogWithOptions(
                activity, req, platforms, provider
        ) { baseData ->
            onShareRequestClick(activity,roleItem,baseData)
        }

        // The cast requires the dialog's share-ways view to be a LinearLayout, so the copy-link
        // item's LinearLayout params apply.
        val lay = createShareDialogWithOptions.getShareWaysView() as LinearLayout
        fillShareWayView(activity, lay, req)

        val group = createShareDialogWithOptions.getCustomizeViewGroup() as ViewGroup
        val childCount = group.childCount
        // Only children 0 and 1 are wired, and the casts require the poster layout to hold a
        // RoleImageItem first and a RoleFileItem second. The index passed on becomes the page
        // opened in RoleShareActivity, so child 0 opens page 0 and child 1 opens page 1. Any
        // further children are left as inflated.
        for (index in 0.. childCount - 1){
            if (index == 0){
                var imageItem = group.getChildAt(index) as RoleImageItem
                // Without a role image URL the poster item is hidden and gets no click listener or
                // statistic.
                if (TextUtils.isEmpty(roleItem?.shareItem?.shareRoleImgUrl)){
                    imageItem.visibility = View.GONE
                }else{
                    StatisticsBinder.bind(imageItem){ set ->
                        collectPosterStat(roleItem,set)
                    }
                    imageItem.visibility = View.VISIBLE
                    imageItem.setData(roleItem)
                    imageItem.setOnClickListener{view ->
                        onPosterItemClick(createShareDialogWithOptions,index,activity,view)
                    }
                }
            }else if (index == 1){
                var fileItem = group.getChildAt(index) as RoleFileItem
                StatisticsBinder.bind(fileItem){ set ->
                    collectFileStat(roleItem,set)
                }
                fileItem.setData(roleItem?.shareItem?.sex)
                fileItem.setOnClickListener{view ->
                    onFileItemClick(createShareDialogWithOptions,index,activity,view)
                }
            }
        }
        createShareDialogWithOptions.show()
    }

    /**
     * Requires the activity to be a ComponentActivity, because its lifecycleScope runs the report,
     * so the report is cancelled with that lifecycle; the cast throws for any other Activity.
     */
    private fun onShareRequestClick(context: Activity,roleItem: RoleShareBean?,baseData:String?){
        (context as ComponentActivity).lifecycleScope?.apply {
            shareRequest(this,roleItem?.shareItem?.roleId)
        }
    }

    /**
     * Sends a report to the role share endpoint with the role id as the query, e.g.
     * shareUrl?roleId=r1. The response is not read, and the caller does not wait for it.
     */
    fun shareRequest(scope: LifecycleCoroutineScope,roleId: String?){
        scope.launch {
            val url = ServerUrl.Role.shareUrl + "?roleId=${roleId}"
            NetReq(Any::class.java).setUrl(url).loadSuspend()
        }
    }

    /**
     * Creates a new cancellable loading dialog and stores it in loadingDialog, replacing any
     * earlier reference. Cancel or the back key clears the reference, and MyHandler dismisses and
     * clears it when message 100005 or 100006 arrives.
     */
    fun showLoadingDialog(activity:Activity){
        loadingDialog = BlueCircleBlackBGDialog(activity)
        loadingDialog!!.setCancelable(true)
        loadingDialog!!.setMessage("正在加载...")
        loadingDialog!!.setOnCancelListener {
            loadingDialog = null
        }
        // Back is consumed here and cancels the dialog; other keys return false, so the dialog
        // handles them as usual.
        loadingDialog!!.setKeyListener(DialogInterface.OnKeyListener{ dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                loadingDialog?.cancel()
                loadingDialog = null
                return@OnKeyListener true
            }
            return@OnKeyListener false
        })
        if (!loadingDialog!!.isShowing) {
            loadingDialog!!.show()
        }
    }

    /**
     * Routes a prepared request by platform code. 0 starts WeiboShareActivity with a bundle
     * holding the request and listener; 1 and 2 go to WXShareManager's session and timeline; 3 and
     * 4 go to QQShareManager; 6 copies the share URL. Any other code, such as 5, does nothing, so
     * no listener callback starts here.
     */
    fun shareToPlatform(platform: Int, activity: Activity, request:ShareRequestAction, listener: ShareListener){
        when (platform) {
            0 -> {
                var intent = Intent(activity, WeiboShareActivity::class.java)
                intent.putExtras(WeiboShareActivity.getShareBundle(activity, request, listener))
                activity.startActivity(intent)
            }
            1 -> WXShareManager.getInstance(activity).shareToSession(activity, request, listener)
            2 -> {
                // The timeline branch sends the request with its text cleared, and the change
                // stays on the request object.
                request.setText("")
                WXShareManager.getInstance(activity).shareToTimeline(activity, request, listener)
            }
            4 -> {
                // The display mode is changed after routing, so a request that arrived with mode 4
                // reaches QQShareManager with mode 3, and one with mode 3 reaches it with mode 2.
                request.setDisplayMode(3)
                ShareServerUtil.isAppExist(activity, "com.tencent.mobileqq")
                QQShareManager.share(activity, request, listener)
            }
            3 -> {
                request.setDisplayMode(2)
                QQShareManager.share(activity, request, listener)
            }
            // The same clipboard steps as copyShareLink, but without click tracking.
            6 -> {
                val shareUrl: String = request.getShareUrl()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    val clipboardManager: android.content.ClipboardManager? = ClipboardUtil.getClipboardManager(ReaderApplication.getInstance().getApplicationContext(), false) as android.content.ClipboardManager?
                    if (clipboardManager != null) {
                        ClipboardMonitor.setPrimaryClip(clipboardManager, android.content.ClipData.newPlainText("MuPDF", shareUrl))
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "复制成功", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val clipboardManager: android.text.ClipboardManager? = ClipboardUtil.getTextClipboardManager(ReaderApplication.getInstance().getApplicationContext(), false) as android.text.ClipboardManager?
                    if (clipboardManager != null) {
                        clipboardManager.setText(shareUrl)
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "复制成功", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Builds a ShareRequestForBookShareApi from subTitle and title and stores platform as its
     * display mode, so that shareWithTimeout can route on it. If the request's data is already
     * loaded it shares at once; otherwise it shows the loading dialog and leaves the share to the
     * DataLoadListener.
     */
    fun voiceShare(activity: Activity, platform: Int, shareUrl:String?,imgUrl:String?, title: String?, subTitle: String?){

        var title1 = "我正在试听"+subTitle+"的角色语音！邀请你一起体验!"
        var subTitle1 = "神仙配音!邀你试听"+subTitle+"示例阅读定制语音:"
        var text = "我正在试听"+subTitle+"的角色语音！邀请你一起体验!"
        // textContent becomes the CV line with emotion markup filtered out, then capped at 300
        // characters: a 350-character result keeps its first 300, and a null or empty one is left
        // as it is.
        var textContent:String? = "CV：${title}"
        textContent = EmoUtils.filterEmotion(textContent)
        if (!TextUtils.isEmpty(textContent) && textContent?.length!! > 300) {
            textContent = textContent.substring(0, 300);
        }
        val req = ShareRequestForBookShareApi(activity)
        req.setSourceName(title1)
        req.setText(textContent)
        req.setSummary(shareUrl)
        req.setShareUrl(imgUrl)
        req.setDisplayMode(platform)
        req.setLink(text)
        req.setSubtitle(subTitle1 + shareUrl)

        // The same listener instance reaches the platform share in both the immediate path and the
        // deferred path.
        val listener = MiscService.Listener()
        val dataLoadListener: ShareRequestAction.DataLoadListener = object : ShareRequestAction.DataLoadListener {
            override fun onDataLoaded(request: ShareRequestAction) {
                // Thread.interrupted clears the flag it reads. An interrupted callback thread
                // skips the share and sends no message, so the loading dialog stays until it is
                // cancelled.
                if (Thread.interrupted()) return
                // The load callback may arrive off the main thread, so the share UI is started on
                // the UI thread. Any exception is logged and reported as a load failure in place
                // of the success code that shareWithTimeout scheduled first.
                activity.runOnUiThread(Runnable {
                    try {
                        shareWithTimeout(activity, request, listener)
                    } catch (e: Exception) {
                        Logger.e("ShareDialog", e.message)
                        handler.removeMessages(100005)
                        handler.sendEmptyMessage(100006)
                    }
                })
            }

            override fun onDataError() {
                handler.sendEmptyMessage(100006)
            }

        }

        val loaded = req.loadData(activity, dataLoadListener)

        // When loadData returns true the share runs now; when it returns false, only the loading
        // dialog is shown here and the share is left to dataLoadListener.
        if (loaded) {
            shareWithTimeout(activity, req, listener)
        } else {
            showLoadingDialog(activity)
        }
    }

    /**
     * Draws a QR code for content into a fixed file in the app's files directory, passing the
     * xx_share_logo_erweima drawable as the mask and a 3 dp margin, then decodes that file. The
     * code size is 60 converted by toDimensionInt, used for both sides, while w and h are passed
     * separately. A null context or content, or a failed generation, returns null.
     */
    fun createQrCodeBitmap(context: Context?,w:Int,h:Int,content:String?): Bitmap? {
        if (context == null || content == null){
            return null
        }
        var qrCodeWidth = 60.toDimensionInt()
        val picName: String = context.getFilesDir().toString() + "/share_role_qrcode_temp.bmp"
        val mask: Bitmap? = BitmapFactory.decodeResource(context.resources,R
                .drawable.xx_share_logo_erweima
        )
        if (QRCodeUtil.createQrCodeFileWithMargin(
                content, qrCodeWidth,
                qrCodeWidth, mask, picName, w, h, YWCommonUtil.dpToPx(3f)
            )
        ) {
            return BitmapFactory.decodeFile(picName)
        } else {
            return null
        }
    }

    fun getShareBean(): RoleShareBean? {
        return shareBean
    }

    private var loadingDialog : BlueCircleBlackBGDialog? = null
    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * first initializes RoleShareUtil; message handling and the loadingDialog updates below run
     * there.
     */
    private val handler = MyHandler()

    /**
     * Handles the two share status codes, and for each message it receives it passes msg.what on
     * to ShareClientImpl.finishShareListener when one is set.
     */
    private class MyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // share failed: close the loading dialog and tell the user
                100006 -> {
                    loadingDialog?.let {
                        if (it.isShowing){
                            it.dismiss()
                        }
                    }
                    loadingDialog = null
                    ReaderToast.makeTextWithMessage(ShareServerRuntime.getContext(), "出错了，请稍后重试", Toast.LENGTH_SHORT).show()
                }
                // share started: close the loading dialog
                100005 -> {
                    loadingDialog?.let {
                        if (it.isShowing){
                            it.dismiss()
                        }
                    }
                    loadingDialog = null
                }

            }
            val finishShareListener: OnFinishShareListener? = ShareClientImpl.finishShareListener
            finishShareListener?.onFinishShare(msg.what)
        }
    }

    /**
     * Builds the x5 statistic value: for roleId r1 and pictureType role_file it returns
     * {"role_id":"r1","picture_type":"role_file"}. org.json's put removes a key whose value is
     * null, so a null roleId gives {"picture_type":"role_file"}.
     */
    fun buildPictureParams(roleId:String?,pictureType:String?):String?{
        var obj = JSONObject()
        try {
            obj.put("role_id",roleId)
            obj.put("picture_type",pictureType)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return obj.toString()
    }

    /**
     * Works like buildPictureParams with only role_id, so a null roleId yields {}.
     */
    fun buildRoleIdParams(roleId:String?):String?{
        var obj = JSONObject()
        try {
            obj.put("role_id",roleId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return obj.toString()
    }

    /**
     * Schedules 100005 to close the loading dialog 300 ms from now, before the share is sent, so
     * the dialog closes even when the platform call starts no callback. The platform comes from
     * the request's display mode, which voiceShare set.
     */
    private fun shareWithTimeout(
        activity: Activity, shareRequestAction:ShareRequestAction,
        finishShareListener: MiscService.Listener
    ) {
        handler.sendEmptyMessageDelayed(100005, 300)
        var platform = shareRequestAction.getDisplayMode()
        shareToPlatform(platform, activity, shareRequestAction, finishShareListener)
    }

    /**
     * Opens RoleShareActivity for a chat. A bean whose isVirtualChat is exactly false uses the
     * plain chat bundle; true or null takes the virtual-chat path, which copies each message into
     * a VcMessage and tags the source as chat. A null activity, a null bean, or a null or empty
     * message list returns without starting anything.
     */
    fun shareChat(activity: Activity?,bean: RoleChatShareBean?){

        if (activity == null) return

        var intent = Intent(activity, RoleShareActivity::class.java)
        if (bean?.isVirtualChat == false) {
            intent.putExtras(RoleShareActivity.createChatShareBundle(bean))
        } else {
            var messages = ArrayList<VcChatShareBean.VcMessage>()
            val messages2 = bean?.messages ?: return
            if (messages2.isEmpty()) {
                return
            }
            val characterName = bean.characterName
            for (i in messages2.indices) {
                val self = messages2[i].self
                val faceUrl = messages2[i].faceUrl
                val nickname = messages2[i].nickname
                val text = messages2[i].text
                messages.add(
                        VcChatShareBean.VcMessage(
                                self, faceUrl,
                                nickname, text
                        )
                )
            }
            val vcChatShareBean =
                VcChatShareBean(
                    characterName,
                    messages, bean.shareQurl, bean.characterId, "chat", bean.chatType, bean.xxCharacterList
                )
            intent.putExtras(RoleShareActivity.createVcChatShareBundle(vcChatShareBean))
        }
        activity.startActivity(intent)
    }

    /**
     * Opens RoleShareActivity on the given page for roleItem.
     */
    fun startRoleShare(page: Int,act:Activity,roleItem:RoleShareBean?){
        var intent = Intent(act, RoleShareActivity::class.java)
        intent.putExtras(RoleShareActivity.createArgumentsBundle(page,roleItem))
        act.startActivity(intent)
    }

    /**
     * Opens the same activity on page 0 with isScreenshotShare set; a null activity does nothing.
     */
    fun startRoleShareEdit(activity: Activity?,roleItem: RoleShareBean?){
        activity?.apply {
            var intent = Intent(this, RoleShareActivity::class.java)
            intent.putExtras(RoleShareActivity.createArgumentsBundle(0,roleItem, isScreenshotShare = true))
            startActivity(intent)
        }
    }

    /**
     * The poster and file items both close the dialog and open RoleShareActivity on their index
     * before the click is tracked.
     */
    private fun onPosterItemClick(dialog:IShareDialog,index:Int,activity: Activity,view:View){
        openRoleShareFromDialog(dialog,index,activity)
        EventTrackAgent.onClick(view)
    }

    /**
     * The poster and file statistics differ only in picture_type inside x5, role_picture against
     * role_file; both send the same did and x2 values.
     */
    private fun collectPosterStat(roleItem: RoleShareBean?,dataSet: DataSet){
        dataSet.put("x5",buildPictureParams(roleItem?.shareItem?.roleId,"role_picture"))
        dataSet.put("x2","3")
        dataSet.put("pdid","role_share_window")
        dataSet.put("did","choose_poster")
    }

    private fun onFileItemClick(dialog:IShareDialog,index:Int,activity: Activity,view:View){
        openRoleShareFromDialog(dialog,index,activity)
        EventTrackAgent.onClick(view)
    }

    private fun collectFileStat(roleItem: RoleShareBean?,dataSet: DataSet){
        dataSet.put("x5",buildPictureParams(roleItem?.shareItem?.roleId,"role_file"))
        dataSet.put("x2","3")
        dataSet.put("pdid","role_share_window")
        dataSet.put("did","choose_poster")
    }

    /**
     * Dismisses the dialog first, then opens RoleShareActivity on page with the bean stored by
     * shareRole rather than one passed in, so a role is carried only after a shareRole call.
     */
    fun openRoleShareFromDialog(shareDialog:IShareDialog,page:Int,act:Activity){
        shareDialog.dismiss()
        var intent = Intent(act, RoleShareActivity::class.java)
        val shareContentUrl = shareBean
        var bundle = RoleShareActivity.createArgumentsBundle(page,shareContentUrl)
        intent.putExtras(bundle)
        act.startActivity(intent)
    }

    /**
     * Loads memory detail for memoryId in the activity's lifecycleScope, so the cast requires a
     * ComponentActivity and the request is cancelled with it. A missing body or chat list ends
     * silently, and allowShare other than 1, including null, shows a toast and stops. Otherwise
     * messages and characters are copied into a VcChatShareBean tagged memory, and
     * RoleShareActivity is started.
     */
    fun jumpVcChatShareActivity(act: Activity?,memoryId:String,url:String?,characterId:String?){
        if (act == null) return
        var intent = Intent(act, RoleShareActivity::class.java)
        (act as ComponentActivity).lifecycleScope.launch {
            val requestObj = NetReq(VcMemoryDetailBean::class.java)
                .setUrl(ServerUrl.VirtualCharacter.memoryDetailUrl + "?memoryId=${memoryId}").loadSuspend() as NetResponse<VcMemoryDetailBean>

            var bean = requestObj.data ?: return@launch
            val messages2 = bean.chatList ?: return@launch

            val allowShare = bean.allowShare
            if (allowShare == null || allowShare != 1) {
                ReaderToast.makeTextWithMessage(
                    ReaderApplication.getApplicationImp(),
                    "审核中暂不支持分享哦", Toast.LENGTH_SHORT
                ).show()
                return@launch
            }

            var messages = ArrayList<VcChatShareBean.VcMessage>()

            for (i in messages2.indices) {
                // senderType 1 is the user's own message, shown with the pass avatar and vest name
                val self = messages2[i].senderType != null && messages2[i].senderType == 1

                // Messages not from the user keep avatar and senderUserName, e.g. a senderType of
                // 2 or null shows the sender's own avatar and name.
                var faceUrl = messages2[i].avatar
                var nickname = messages2[i].senderUserName
                if (self) {
                    faceUrl = messages2[i].passAvatar
                    nickname = messages2[i].passVestName
                }

                val text = messages2[i].text
                messages.add(
                    VcChatShareBean.VcMessage(
                        self, faceUrl,
                        nickname, text
                    )
                )
            }

            val characterName = bean.characterName
            val xxCharacterList = arrayListOf<XxChatCharacterBean>()

            // Each character becomes an XxChatCharacterBean with its id, name and avatar, two
            // empty strings and 1 as the last argument; a null list leaves xxCharacterList empty.
            bean.characterList?.forEach {
                xxCharacterList.add(
                    XxChatCharacterBean(
                        it.characterId,
                        it.name,
                        it.avatar,
                        "",
                        "",
                        1
                    )
                )
            }

            // chatType falls back to 0 when the response leaves it null.
            val vcChatShareBean =
                VcChatShareBean(
                    characterName,
                    messages, url, characterId, "memory", bean.chatType ?: 0, xxCharacterList
                )
            intent.putExtras(RoleShareActivity.createVcChatShareBundle(vcChatShareBean))
            act.startActivity(intent)
        }
    }

}
