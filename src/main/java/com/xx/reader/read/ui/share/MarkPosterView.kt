/*
 * Builds the bookmark sharing poster: a rounded card that holds either a quoted text excerpt or an
 * image, a line naming the book, author and chapter, the user's avatar and name, and a QR code for
 * the book's share page. Callers choose the content with updateTextContent or updateImageContent
 * and fill the footer with updatePosterBase, which also sets the Weibo/QQ Zone text and renders
 * the QR code. generateBitmap then draws the laid-out view into an ARGB bitmap, with the corners
 * squared off only for the duration of that draw.
 */
package com.xx.reader.read.ui.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.utils.QRCodeUtil
import com.qq.reader.share.ShareClientConstant
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.RoundImageView
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.UserInfo
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader
import java.io.File

class MarkPosterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasePosterView(context, attrs, defStyleAttr) {
    private lateinit var rootView: ConstraintLayout
    private lateinit var imageBg: RoundImageView
    private lateinit var imageQuote: AppCompatImageView // 文案的引号图片
    private lateinit var tvContent: TextView
    private lateinit var ivContent: ImageView // 文案的图片区域
    private lateinit var excerpt: TextView
    private lateinit var avatar: ImageView
    private lateinit var username: TextView
    private lateinit var qrCode: ImageView
    /**
     * The path comes from the hash of the class name, so every instance shares one file in the
     * app's files directory, and it holds the QR image only between writing and decoding.
     */
    private val filePath = (context.filesDir
        .toString() + File.separator + "poster_share_qrcode_" + MarkPosterView::class.java.simpleName.hashCode())

    // 底图圆角
    private val bgRoundWidth = 16.toDimensionInt()

    private var wbShareContent: String = ""

    /**
     * findView must run before initView, which styles the views it finds, and both run after the
     * base class has inflated the layout.
     */
    init {
        findView()
        initView()
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_poster_share_view
    }

    private fun findView() {
        rootView = findViewById(R.id.root_view)
        imageBg = findViewById(R.id.iv_bg)
        imageQuote = findViewById(R.id.iv_double_quotes)
        tvContent = findViewById(R.id.tv_content)
        ivContent = findViewById(R.id.iv_content)
        excerpt = findViewById(R.id.tv_excerpt)
        avatar = findViewById(R.id.iv_user_avatar)
        username = findViewById(R.id.tv_user_name)
        qrCode = findViewById(R.id.iv_qr_code)
    }

    private fun generateQRCode(fgColor: Int, bgColor: Int, content: String?) {
        // 二维码尺寸为44
        val qrImgSize = 44.toDimensionInt()

        val qrBitmap = BitmapFactory.decodeResource(
            resources,
            ReaderModule.miscService?.getVersionCode() ?: 0
        )
        // Encodes the content into a square QR image and writes it to filePath with the given
        // colours and a 3 dp margin converted to pixels.
        val qrCodeFileSuccess = QRCodeUtil.createQrCodeFileWithMargin(
            content, qrImgSize, qrImgSize,
             qrBitmap, filePath, fgColor, bgColor, YWCommonUtil.dpToPx(3.0f)
        )
        // The view is updated only on success; on failure it keeps its previous image.
        if (qrCodeFileSuccess) {
            qrCode.setImageBitmap(BitmapFactory.decodeFile(filePath))
        }
        // The file is removed whether or not writing succeeded, after its pixels are already
        // decoded into memory.
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
    }

    private fun initView() {
        rootView.background = BubbleDrawable(-0x1, bgRoundWidth)
        imageBg.setRadius(bgRoundWidth.toFloat())
    }

    override fun generateBitmap(): Bitmap {
        // This uses the current measured size, so the view must already be laid out, because
        // Bitmap.createBitmap rejects a zero width or height.
        val posterBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(posterBitmap)
        val currentBg: Drawable? =rootView.background
        // A plain opaque white fill (-0x1 as ARGB) and a zero image radius give the exported
        // picture square corners; both are restored after drawing, so the view on screen stays
        // rounded.
        rootView.background = ColorDrawable(-0x1)
        imageBg.setRadius(0f)
        draw(canvas)
        rootView.background = currentBg
        imageBg.setRadius(bgRoundWidth.toFloat())
        return posterBitmap
    }

    override fun getWbShareContent(): String {
        return wbShareContent
    }

    fun updateImageContent(url: String, imgRatio: Float) {
        // An empty url returns before any visibility change, so the previous content stays on
        // screen.
        if (url.isEmpty()) return

        imageQuote.visibility = GONE
        tvContent.visibility = GONE
        ivContent.visibility = VISIBLE

        // 按宽高比设置图片高度
        if (imgRatio > 0) {
            val layoutParams = ivContent.getLayoutParams()
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                // For a 1080-pixel screen with 48-pixel side margins, the width is 984, and a
                // ratio of 0.5 gives a height of 492; a ratio of zero or less keeps the layout's
                // height.
                val imgWidth: Int = (YWDeviceUtil.getScreenWidth()
                        - layoutParams.leftMargin - layoutParams.rightMargin
                        )
                layoutParams.height = (imgWidth * imgRatio).toInt()
                ivContent.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
            }
        }

        YWImageLoader.loadImage(
            ivContent,
            url, YWImageOptionUtil.getInstance().defaultConfig()
        )

    }

    // 更新底部用户信息及渠道信息
    fun updatePosterBase(bookInfo: BookInfo?, chapterName: String, userInfo: UserInfo?) {
        val bookName = bookInfo?.title
        val author = bookInfo?.author
        val avatarUrl = userInfo?.avatar

        val name = userInfo?.name

        excerpt.text = context.getString(R.string.share_excerpt, bookName, author, chapterName)
        YWImageLoader.loadImage(avatar,avatarUrl)
        username.text = name

        // 设置微博/QQ空间分享文案
        wbShareContent = "我正在示例小说网读《${bookInfo?.title}》，强烈安利，一起来看看：" +
                "https://h5.reader.example/share/bookDetail?cbid=" +
                bookInfo?.id
        generateQRCode(
            Color.BLACK, 0,
            ShareClientConstant.ServerUrl.bookDetailShareUrl + bookInfo?.id
        )
    }

    /**
     * Switches back to the text form, showing the quote mark and text and hiding the image area.
     */
    fun updateTextContent(content: String) {
        imageQuote.visibility = VISIBLE
        tvContent.visibility = VISIBLE
        ivContent.visibility = GONE
        tvContent.text = content
    }


}
