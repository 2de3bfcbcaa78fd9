/*
 * Builds and shows the share dialog for one book from an XXShareInfo, and provides helpers that
 * render views to bitmaps and save them as JPEG files in the share cache folder. showShareInfo
 * stores the info in the shared mXXShareInfo field, builds a ShareRequestForHomePageBook and a
 * dialog adapter, and gets the dialog from the routed IShareClientApi. It then appends a copy-link
 * item and fills the dialog's two poster preview pages. The copy-link statistics and
 * openPosterShare read mXXShareInfo, so showShareInfo must run before them; tapping a preview
 * dismisses the dialog and starts XXPosterShareActivity with the page index.
 */
package com.xx.reader.homepage.poster

import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.bindStatistical
import com.qq.reader.component.logger.Logger
import com.qq.reader.share.request.IShareClientApi
import com.qq.reader.share.request.IShareDialog
import com.qq.reader.share.request.IShareDlgAdapter
import com.qq.reader.share.request.MultiPageProvider
import com.qq.reader.share.request.ShareClientUtil
import com.qq.reader.share.request.ShareRequestForHomePageBook
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.ClipboardMonitor
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.homepage.poster.bean.XXShareInfo
import com.xx.reader.utils.ClipboardUtil
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.router.YWRouter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Holds no instance state; every member sits in the companion object and is reached statically.
 */
class XXHomePageShare {


    companion object {
        /**
         * Only showShareInfo assigns this, and each call replaces the value. Reading it before the
         * first assignment throws UninitializedPropertyAccessException.
         */
        lateinit var mXXShareInfo: XXShareInfo

        /**
         * 增加复制链接分享方式
         */
        private fun fillShareWayView(activity: FragmentActivity, shareDataContainer: ViewGroup?, data: ShareRequestForHomePageBook) {
            // Inflated with no parent, so the root's layout params are ignored; the params built
            // further down are applied by addView instead.
            val inflate = LayoutInflater.from(activity).inflate(R.layout.sharedialog_item, null)
            // The cast requires sharedialog_item's root to be a RelativeLayout, otherwise it
            // throws ClassCastException.
            val linearLayout = (inflate as RelativeLayout)
            val imageView = linearLayout.findViewById<View>(R.id.img) as ImageView
            val textView = linearLayout.findViewById<View>(R.id.txt) as TextView
            textView.text = "复制链接"
            imageView.setImageResource(R.drawable.xx_share_copy_link)


            // mXXShareInfo is read when collect runs, not when the item is built, so it reflects
            // the latest showShareInfo call. pdid is set only for type 0 or 1; any other type adds
            // just cl.
            linearLayout.bindStatistical(
                object : AppStaticButtonStat("copy_link") {
                    override fun collect(dataSet: DataSet?) {
                        super.collect(dataSet)
                        dataSet?.put("cl", mXXShareInfo.careId)

                        if (mXXShareInfo.type == 0) {
                            dataSet?.put("pdid", "home_page_book_share")
                        } else if (mXXShareInfo.type == 1){
                            dataSet?.put("pdid", "recommend_book_detail_page")
                        }
                    }
                }
            )

            linearLayout.setOnClickListener { v ->
                val summary = data.summary
                var summaryTxt = ""

                // A non-blank request summary is copied as is; otherwise the server URL built by
                // the request is copied. For requests from showShareInfo the summary is
                // shareBookUrl followed by "&pageFrom=0".
                if (summary.isNullOrBlank()) {
                    summaryTxt = data.buildServerUrl()
                } else {
                    summaryTxt = summary
                }
                // From API 11 the text is copied as ClipData through ClipboardMonitor; below that
                // it goes through the older text clipboard. In both branches a null manager means
                // nothing is copied and no toast is shown.
                if (Build.VERSION.SDK_INT >= 11) {
                    val clipboardManager = ClipboardUtil.getClipboardManager(ReaderApplication.getInstance().applicationContext, false)
                    if (clipboardManager != null) {
                        // "MuPDF" is only the clip's label; the copied content is summaryTxt.
                        ClipboardMonitor.setPrimaryClip(clipboardManager, ClipData.newPlainText("MuPDF", summaryTxt))
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "复制成功", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val clipboardManager = ClipboardUtil.getTextClipboardManager(ReaderApplication.getInstance().applicationContext, false)
                    if (clipboardManager != null) {
                        clipboardManager.text = summaryTxt
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "复制成功", Toast.LENGTH_SHORT).show()
                    }
                }

                // The click is tracked whether or not the copy succeeded.
                EventTrackAgent.onClick(v)
            }
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // A 10dp right margin separates this item from whatever follows it in the row.
            layoutParams.setMargins(
                0,
                0,
                YWCommonUtil.dpToPx(10f),
                0
            )
            // Added after the existing share ways, so copy-link comes last. A null container skips
            // the add without an error.
            shareDataContainer?.addView(linearLayout, layoutParams)
        }

        private fun openPosterShare(iDialog: IShareDialog, index: Int, activity: FragmentActivity) {
            // The dialog is dismissed before the poster screen is started.
            iDialog.dismiss()
            val intent = Intent(
                activity,
                XXPosterShareActivity::class.java
            )

            // Index and info go through static setters, not Intent extras, so they have to be set
            // before startActivity.
            XXPosterShareActivity.setIndex(index)

            XXPosterShareActivity.setShareInfo(mXXShareInfo)
            activity.startActivity(intent)
        }


        @JvmStatic
        fun createShareFile(name: String): File {
            // mkdir creates only the last folder level, and its result is not checked.
            val path: String = ShareClientUtil.getShareCacheDir(
                ReaderApplication.getInstance().applicationContext
            )
            val folder = File(path)
            if (!folder.exists()) {
                folder.mkdir()
            }

            // Only builds the path name.jpg; the file itself is created or overwritten later by
            // saveBitmap.
            return File(path, "$name.jpg")
        }

        @JvmStatic
        fun captureScrollView(view: ScrollView): Bitmap? {
            // Summing all child heights gives the full scrollable height, not just the visible
            // part. Example: width 1080 and one child 3000 high give a 1080x3000 ARGB_8888 bitmap,
            // 4 bytes per pixel, about 13 MB.
            var h = 0
            val childCount: Int = view.getChildCount()
            var bitmap: Bitmap? = null
            for (i in 0 until childCount) {
                h += view.getChildAt(i).getHeight()
            }
            // A zero size, as in a view not yet laid out, returns null because createBitmap
            // rejects zero dimensions.
            if (h <= 0 || view.width <= 0) {
                return null
            }
            // 创建对应大小的bitmap
            bitmap = Bitmap.createBitmap(
                view.width, h,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            return bitmap
        }

        @JvmStatic
        fun captureView(view: View?): Bitmap? {
            var bitmap: Bitmap? = null
            if (view != null) {
                // Uses the view's own measured size; null is returned for a null view or a zero
                // width or height.
                if (view.width <= 0 || view.height <= 0 ) {
                    return null
                }
                bitmap = Bitmap.createBitmap(
                    view.width, view.height,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                view.draw(canvas)
            }
            return bitmap
        }

        @JvmStatic
        fun saveBitmap(bitmap: Bitmap?, name: String) {
            // A null bitmap writes nothing. Otherwise the bitmap is written at JPEG quality 100 to
            // name.jpg in the share cache folder.
            if (bitmap != null) {
                val logFile = XXHomePageShare.createShareFile(name)
                Logger.d("XXHomePageShare", "保存海报路径： file " + logFile.path, true)
                var out: FileOutputStream? = null

                try {
                    out = FileOutputStream(logFile)
                    if (out != null) {
                        // 第一个参数 压缩格式
                        // 第二个 压缩后图片的质量，格式为 png 时该参数无效
                        // 第三个 输出流
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100,  out)
                    }
                    // 刷新到磁盘
                    out.flush();
                } catch ( e: IOException) {
                    // An IOException is only printed, so the caller cannot tell whether the file
                    // was written.
                    e.printStackTrace()
                } finally {
                    if (out != null) {
                        // 关闭流
                        out.close();
                    }
                }
            }
        }

        @JvmStatic
        fun showShareInfo(activity: FragmentActivity?, xXShareInfo: XXShareInfo) {
            // Stored before the null-activity check, so even a call with no activity updates what
            // the copy-link and poster callbacks will read.
            mXXShareInfo = xXShareInfo

            Logger.d("XXHomePageShare", "分享数据： xXShareInfo  $xXShareInfo", true)

            activity?.let { fActivity ->
                val shareRequest = ShareRequestForHomePageBook(fActivity).setTitle(xXShareInfo.bid)
                    .setSourceName("我正在读《${xXShareInfo.title}》，觉得很赞，推荐给你")
                    .setMiniAppPath(xXShareInfo.title)
                    .setText(xXShareInfo.recommendDes)
                    .setSummary(xXShareInfo.shareBookUrl + "&pageFrom=0") as ShareRequestForHomePageBook
                shareRequest.setBookId(xXShareInfo.imageUrl)
                shareRequest.setRequestCode(0)

                // Supplies the dialog layout share_recommend_dialog, UI type 1 and the ll_other
                // group. It has no multi-page provider and no tips view, and its click-view id is
                // 0.
                val adapter: IShareDlgAdapter = object : IShareDlgAdapter {
                    override fun getDialogLayoutId(): Int {
                        return R.layout.share_recommend_dialog
                    }

                    override fun getMultiProvider(): MultiPageProvider? {
                        return null
                    }

                    override fun getShareUIType(): Int {
                        return 1
                    }

                    override fun getOtherViewGroup(): Int {
                        return R.id.ll_other
                    }

                    override fun getTipsView(): View? {
                        return null
                    }

                    override fun getOnClickView(): Int {
                        return 0
                    }

                    // Types 0 and 1 put the same x2, x5 and cl values and differ only in pdid; any
                    // other type adds nothing. Example: bid 123 gives x5 "{bid:123}".
                    override fun collect(dataSet: DataSet) {
                        if(xXShareInfo.type == 0) {

                            dataSet.put("pdid", "home_page_book_share")
                            dataSet.put("x2", "1")
                            dataSet.put("x5", "{bid:" + xXShareInfo.bid.toString() + "}")
                            dataSet.put("cl", xXShareInfo.careId)
                        } else if(xXShareInfo.type == 1) {
                            dataSet.put("pdid", "recommend_book_detail_page")
                            dataSet.put("x2", "1")
                            dataSet.put("x5", "{bid:" + xXShareInfo.bid.toString() + "}")
                            dataSet.put("cl", xXShareInfo.careId)
                        }
                    }
                }

                // Share-way codes are passed to the share client in the order 1, 0, 2, 3, 4.
                val shareWays: MutableList<Int> = ArrayList()
                shareWays.add(1)
                shareWays.add(0)
                shareWays.add(2)
                shareWays.add(3)
                shareWays.add(4)


                val iShareClientApi =
                    YWRouter.getProvider(
                        IShareClientApi::class.java
                    )
                val shareDialog =
                    iShareClientApi.createShareDialogWithOptions(
                        fActivity,
                        shareRequest,
                        shareWays,
                        adapter,
                        null
                    )

                // The cast requires shareWaysView to be a LinearLayout. The copy-link item is
                // appended here, before the dialog is shown.
                val shareDataContainer = shareDialog.shareWaysView as LinearLayout

                fillShareWayView(fActivity, shareDataContainer, shareRequest)

                shareDialog.show()
                // customizeViewGroup is read only after show().
                val customizeViewGroup = shareDialog.customizeViewGroup as ViewGroup


                // 海报分享视图
                customizeViewGroup.let {
                    // Children are handled by position: index 0 is the image poster and index 1
                    // the sentence poster; any later child is left untouched. Each handled child
                    // must be an XXHomePagePosterPageView, or the cast throws.
                    for (i in 0 until it.childCount) {
                        when(i) {
                                0 -> {
                                    val childAtView = it.getChildAt(i) as XXHomePagePosterPageView
                                    // The detail card is added only when the child's id matches.
                                    // Title, click handler and statistics are set either way.
                                    if (childAtView.id == R.id.tv_poster_image) {
                                        Logger.d("XXHomePageShare", "图片海报")
                                        val posterDetailCard = XXPosterDetailImageCard(fActivity)
                                        posterDetailCard.setMessage(
                                            xXShareInfo
                                        )
                                        childAtView.mllPoster.addView(posterDetailCard)
                                    }

                                    childAtView.setTitle("图片海报")
                                    childAtView.setOnClickListener {
                                        // i is 0 here, and openPosterShare passes it on to
                                        // XXPosterShareActivity.
                                        openPosterShare(shareDialog, i, fActivity)
                                        EventTrackAgent.onClick(it)
                                    }

                                    // Same cl and pdid rule as the copy-link item, but the values
                                    // come from the xXShareInfo argument instead of the shared
                                    // field.
                                    childAtView.bindStatistical(
                                        object : AppStaticButtonStat("picture_poster") {
                                            override fun collect(dataSet: DataSet?) {
                                                super.collect(dataSet)
                                                dataSet?.put("cl", xXShareInfo.careId)

                                                if (xXShareInfo.type == 0) {
                                                    dataSet?.put("pdid", "home_page_book_share")
                                                } else if (xXShareInfo.type == 1){
                                                    dataSet?.put("pdid", "recommend_book_detail_page")
                                                }
                                            }
                                        }
                                    )
                                }
                                1 -> {
                                    val childAtView = it.getChildAt(i) as XXHomePagePosterPageView
                                    if (childAtView.id == R.id.tv_poster_sentence) {
                                        Logger.d("XXHomePageShare", "句子海报")
                                        // Here the card is added to the page before its message is
                                        // set, the reverse of the order used for the image card.
                                        val posterDetailCard = XXPosterDetailSentenceCard(fActivity)
                                        childAtView.mllPoster.addView(posterDetailCard)
                                        posterDetailCard.setMessage(
                                            xXShareInfo
                                        )
                                    }

                                    childAtView.setTitle("句子海报")
                                    childAtView.setOnClickListener {
                                        // i is 1 here, so the poster screen receives index 1.
                                        openPosterShare(shareDialog, i, fActivity)
                                        EventTrackAgent.onClick(it)
                                    }

                                    // Recorded under "sentence_poster", with the same cl and pdid
                                    // rule as the image poster.
                                    childAtView.bindStatistical(
                                        object : AppStaticButtonStat("sentence_poster") {
                                            override fun collect(dataSet: DataSet?) {
                                                super.collect(dataSet)
                                                dataSet?.put("cl", xXShareInfo.careId)

                                                if (xXShareInfo.type == 0) {
                                                    dataSet?.put("pdid", "home_page_book_share")
                                                } else if (xXShareInfo.type == 1){
                                                    dataSet?.put("pdid", "recommend_book_detail_page")
                                                }
                                            }
                                        }
                                    )
                                }
                        }
                    }
                }
            }
        }
    }
}
