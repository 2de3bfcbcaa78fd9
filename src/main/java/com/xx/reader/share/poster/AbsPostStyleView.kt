/*
 * Base poster view that inflates a layout chosen by the subclass. It fills a gradient background,
 * the book cover, the book and author names and a QR code from an XXSharePosterBean, then
 * snapshots the poster root and saves the image. setData stores the bean and runs setUpUi, which
 * applies day or night colours, fills the views, builds the QR bitmap through generateQrCode and
 * schedules generateAndSaveBitmap 500 ms later. Subclasses supply the layout and view binding
 * through getLayoutResId and bindViews, both of which run during construction. The QR bitmap is
 * kept in mQRBitmap and reused by later setData calls.
 */
package com.xx.reader.share.poster

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.QRCodeUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.tencent.rmonitor.common.logger.Logger
import com.xx.reader.R
import com.xx.reader.homepage.poster.XXHomePageShare
import com.xx.reader.share.XXSharePosterBean
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask

abstract class AbsPostStyleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookRelativeLayout(context, attrs, defStyleAttr) {
    protected var llGradientView: LinearGradientView? = null //背景渐变色
    protected var ivBookCover: ImageView? = null  //书籍封面
    protected var tvCreationName: TextView? = null  //创作气泡名
    protected var tvCreationAuthor: TextView? = null  //创作气泡作者名
    protected var tvAssistCondition: TextView? = null  //创作助力小标题
    protected var ivSlogan: ImageView? = null  //slogan
    protected var tvIdentifyQrCode: TextView? = null  //请长按微信识别二维码
    protected var ivQrCode: ImageView? = null  //二维码
    protected var clPostRootView: ConstraintLayout? = null  // 海报root布局
    var mBean: XXSharePosterBean? = null
    /**
     * Cached QR image. generateQrCode only builds a new one while this is null, so once a build
     * succeeds every later bean shows the same image.
     */
    protected var mQRBitmap: Bitmap? = null

    protected var nightMode = false

    /**
     * This runs in the base constructor before any subclass property initializer, so
     * getLayoutResId and an overridden bindViews must not depend on subclass fields.
     */
    init {
        View.inflate(context, getLayoutResId(), this)
        bindViews()
    }

    @LayoutRes
    abstract fun getLayoutResId() : Int

    /**
     * Each lookup yields null when the inflated layout lacks that id. Every later use goes through
     * a safe call, so a subclass layout may leave out any of these views.
     */
    protected open fun bindViews() {
        clPostRootView = findViewById(R.id.cl_post_root_view)
        llGradientView = findViewById(R.id.xx_ll_gradient_view)
        ivBookCover = findViewById(R.id.xx_iv_book_cover)
        tvCreationName = findViewById(R.id.xx_tv_creation_name)
        tvCreationAuthor = findViewById(R.id.xx_tv_creation_author)
        tvAssistCondition = findViewById(R.id.xx_tv_assist_condition)
        ivSlogan = findViewById(R.id.xx_iv_slogan)
        tvIdentifyQrCode = findViewById(R.id.xx_tv_identify_qr_code)
        ivQrCode = findViewById(R.id.xx_iv_qr_code)
    }

    /**
     * The root view is captured on the calling thread, and only the file save is handed to a
     * ReaderIOTask. If clPostRootView was not bound, nothing is captured or saved.
     */
    fun generateAndSaveBitmap() {
        clPostRootView?.let {
            val bitmap = XXHomePageShare.captureView(it)
            Logger.i(TAG, "bitmap = $bitmap")
            val delTask = object : ReaderIOTask() {
                @SuppressLint("MissingSuperCall")
                override fun run() {
                    XXHomePageShare.saveBitmap(bitmap, "xx_image")
                }
            }
            ReaderTaskHandler.getInstance().addTask(delTask)
        }
    }

    /**
     *  生成二维码
     * @param foregroundColor 二维码前景色
     * @param backgroundColor 二维码背景色
     */
    fun generateQrCode(
        foregroundColor: Int,
        backgroundColor: Int,
        content: String?
    ) {
        val qrImgSize = context.resources.getDimension(R.dimen.xx_poster_share_code_size)
        // The file name comes from the hash of the runtime class name. All instances of one
        // subclass write to the same file under filesDir, while different subclasses use different
        // files.
        val qrBgPath = context.filesDir.toString() + "/share_xx_code_" + this::class.java.simpleName.hashCode()
        val qrLogoBg = BitmapFactory.decodeResource(resources, R.drawable.xx_share_logo_erweima)
        // A new QR image is only generated when none is cached. If createQrCodeFileWithMargin
        // returns false, mQRBitmap stays null and ivQrCode is later given a null bitmap.
        if (mQRBitmap == null) {
            if (QRCodeUtil.createQrCodeFileWithMargin(
                    content,
                    qrImgSize.toInt(),
                    qrImgSize.toInt(),
                    qrLogoBg, qrBgPath, foregroundColor, backgroundColor,
                    YWCommonUtil.dpToPx(3f)
                )
            ) {
                mQRBitmap = BitmapFactory.decodeFile(qrBgPath)
            }
        }
    }
    
    fun setData(bean: XXSharePosterBean?) {
        mBean = bean
        setUpUi(bean)
    }

    protected open fun setUpUi(bean: XXSharePosterBean?) {
        // The three gradient stops sit at 0, 0.61 and 1 of the gradient view's height, so on a
        // 1000 px view the middle colour falls at 610 px. Night mode also swaps the slogan
        // drawable and the QR hint colour. The day branch changes only the gradient, so those two
        // views keep their layout defaults.
        if (NightModeUtil.isDarkMode()) {
            // 夜间模式背景
            llGradientView?.setColorAndPosition(
                intArrayOf(
                    resources.getColor(R.color.xx_color_484b6f),
                    resources.getColor(R.color.xx_color_282522),
                    resources.getColor(R.color.xx_color_171716)
                ),
                floatArrayOf(
                    0f,
                    0.61f,
                    1f
                )
            )
            ivSlogan?.setBackgroundResource(R.drawable.ic_share_logo_dark)
            tvIdentifyQrCode?.setTextColor(resources.getColor(R.color.xx_color_78f6f6f6))
        } else {
            //日间模式背景
            llGradientView?.setColorAndPosition(
                intArrayOf(
                    resources.getColor(R.color.xx_color_d6d9fe),
                    resources.getColor(R.color.xx_color_f3e3ec),
                    resources.getColor(R.color.xx_color_ffffff)
                ),
                floatArrayOf(
                    0f,
                    0.61f,
                    1f
                )
            )
        }

        // A null bean or pageInfo stops here, after the background is set, so the cover, the
        // names, the QR code and the delayed capture are all skipped.
        val pageInfo = bean?.pageInfo ?: return
        // Any exception from building or loading the cover URL is logged and swallowed, so the
        // names and the QR code are still filled.
        try {
            YWImageLoader.displayImageSized(ivBookCover, UniteCover.getCoverUrl(pageInfo.bookId.toLong()))
        } catch (e : Exception) {
            Logger.i(TAG, "设置书籍封面错误 ${e.message}")
        }
        tvCreationAuthor?.text = pageInfo.authorName
        tvCreationName?.text = pageInfo.bookName

        //二维码
        val qrCodeUrl = pageInfo.shareLinkURL ?: ""
        val fourColorPrimaryActive = Color.parseColor("#4D4D4D")
        val transparent = Color.parseColor("#FFFFFF")
        // A missing share link reaches the encoder as an empty string.
        generateQrCode(fourColorPrimaryActive, transparent, qrCodeUrl)
        // The bitmap is read from the cache right after generation. The snapshot is then posted
        // 500 ms later on the root view, so it shows whatever the cover loader has displayed by
        // that time.
        ivQrCode?.setImageBitmap(mQRBitmap)
        
        // 延迟生成并保存海报图
        clPostRootView?.postDelayed({ generateAndSaveBitmap() }, 500L)
    }

    companion object {
        private const val TAG = "AbsPostStyleView"
    }
}
