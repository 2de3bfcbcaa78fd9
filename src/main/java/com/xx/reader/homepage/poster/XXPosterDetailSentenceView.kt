package com.xx.reader.homepage.poster

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ScrollView
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.UniteCover
import com.xx.reader.R
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * 海报的文本句子页
 */
class XXPosterDetailSentenceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : XXPosterDetailBaseView(context, attrs, defStyleAttr) {

    companion object {
        // 用柔和色样生成从上到下渐变到透明的背景
        private fun applyPaletteGradient(
            sentenceView: XXPosterDetailSentenceView,
            view: ImageView, palette: Palette?
        ) {
            // Without a palette or a muted swatch the background is left unchanged.
            palette ?: return
            val swatch = palette.mutedSwatch ?: return
            val colors = IntArray(2)
            val hsl = swatch.hsl
            colors[0] = sentenceView.adjustSwatchColor(hsl)
            // Fully transparent white, so the swatch color fades out toward the bottom.
            colors[1] = Color.parseColor("#00FFFFFF")
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
            gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            view.background = gradientDrawable
        }
    }

    /**
     * This block runs before the fields below are declared. It works because the lateinit fields
     * have no initializer that would run afterwards and overwrite what initContext assigns.
     */
    init {
        initContext(context)
    }


    private lateinit var mBookImage: ImageView
    private lateinit var mBookCoverBgImage: ImageView
    lateinit var mScrollView: ScrollView
    private var coverBitmap: Bitmap? = null


    private fun initContext(context: Context) {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.xx_poster_detail_sentence_item, this,true)
            mBookImage =rootView.findViewById(R.id.im_share_book_cover)
            mBookTitle = rootView.findViewById(R.id.tv_share_book_title)
            mBookAuthor = rootView.findViewById(R.id.tv_share_book_author)
            mBookReCommend = rootView.findViewById(R.id.tv_share_book_recommend)
            mBookERWeiMa = rootView.findViewById(R.id.iv_share_erweima)
            mScrollView =rootView.findViewById(R.id.scroll_view)
            mBookCoverBgImage = rootView.findViewById(R.id.im_share_book_bg)

    }

    /**
     * Writes the adjusted values back into fs. Lightness is forced to 0.2 in dark mode and 0.85
     * otherwise. Saturation is capped at 0.5 and raised by 0.11 when at most 0.1 (0.05 becomes
     * 0.16); values in between are kept.
     */
    private fun adjustSwatchColor(fs: FloatArray): Int {
        var saturation = fs[1]
        fs[2] = if (NightModeUtil.isDarkMode()) 0.2f else 0.85f
        if (saturation >= 0.5f) {
            saturation = 0.5f
        } else if (saturation <= 0.1f) {
            saturation += 0.11f
        }
        fs[1] = saturation
        return ColorUtils.HSLToColor(fs)
    }

    private fun generatePalette(bitmap: Bitmap, view: ImageView) {
        Palette.from(bitmap).generate { palette: Palette? ->
            applyPaletteGradient(
                this,
                view,
                palette
            )
        }
    }

    fun setBitMap(bookId: Long) {
        YWImageLoader.preloadImageWithListener(context, UniteCover.getCoverUrl(bookId),
            null, object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning true in both callbacks marks the result as handled here. On
                    // failure the background stays as it was.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Only bitmap-backed drawables can feed Palette; other drawable types leave
                    // the background as it was.
                    if (resource is BitmapDrawable) {
                        coverBitmap = resource.bitmap
                        coverBitmap?.let { bitmap ->
                            generatePalette(bitmap, mBookCoverBgImage)
                        }
                    }
                    return true
                }
            })
    }

    fun setMessage() {

    }

    override fun setDataView() {

        val coverUrl =
            if (xXShareInfo?.bid?.isNotEmpty() == true){
                val url = UniteCover.getMatchIconUrlByBid(xXShareInfo?.bid!!.toLong(), "300")
                setBitMap(xXShareInfo?.bid!!.toLong())
                url
            } else {
                ""
            }
        YWImageLoader.displayImageWithConfigAndProgress(
            mBookImage,
            coverUrl,
            YWImageOptionUtil.getInstance().shufenConfig
        )


        // An empty recommendation keeps the view's existing text.
        if (!xXShareInfo?.recommendDes.isNullOrEmpty()) {
             mBookReCommend.text = xXShareInfo?.recommendDes

        }


    }
}
