/*
 * Poster card that inflates a fixed exclusive-poster layout into itself. On setDataBean it shows
 * the bean's background image, a QR code for the share link and a formatted title carrying the
 * support-activity text. setDataBean stores shareLinkUrl before calling generateQrCode, because
 * generateQrCode encodes that field rather than a parameter. The QR bitmap is cached in qrBitmap
 * after the first successful generation, so later beans reuse it.
 */
package com.xx.reader.share.poster

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.utils.QRCodeUtil
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R
import com.xx.reader.share.XXSharePosterBean
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.imageloader.YWImageLoader

open class ExclusivePosterItemCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookConstraintLayout(context, attrs, defStyleAttr) {

    private var qrBitmap: Bitmap? = null

    private var bookCover: ImageView? = null
    protected var mBookTitle: TextView? = null
    private var qrCodeView: ImageView? = null

    /**
     * Written by setDataBean before generateQrCode runs. It is null when pageInfo or its link is
     * missing, and is passed as is to the QR encoder.
     */
    private var shareLinkUrl: String? = null

    protected var bean: XXSharePosterBean? = null
    protected var mContext: Context? = null

    init {
        initView(context)
    }

    @SuppressLint("InflateParams")
    private fun initView(context: Context) {
        // Passing this as the root attaches the layout's views to the card. The casts below throw
        // if an id is absent or belongs to a different view type.
        val view = LayoutInflater.from(context).inflate(R.layout.xx_layout_share_poster_exclusive_view, this)
        bookCover = view.findViewById<View>(R.id.bookCover) as ImageView
        mBookTitle = view.findViewById<View>(R.id.title) as TextView
        qrCodeView = view.findViewById<View>(R.id.erweimaImg) as ImageView
        mContext = context
    }

    /**
     *  生成二维码
     * @param foregroundColor 二维码前景色
     * @param backgroundColor 二维码背景色
     */
    fun generateQrCode(
        foregroundColor: Int,
        backgroundColor: Int,
        context: Context
    ) {
        val qrImgSize = context.resources.getDimension(R.dimen.xx_poster_share_code_size)
        // Same naming as in AbsPostStyleView: one file per runtime class name, shared by every
        // instance of that class.
        val qrBgPath = context.filesDir.toString() + "/share_xx_code_" + this::class.java.simpleName.hashCode()
        // The logo is decoded through mContext, which initView sets during construction.
        val qrLogoBg = BitmapFactory.decodeResource(this.mContext?.resources, R.drawable.xx_share_logo_erweima)
        if (qrBitmap == null) {
            if (QRCodeUtil.createQrCodeFileWithMargin(
                    shareLinkUrl,
                    qrImgSize.toInt(),
                    qrImgSize.toInt(),
                    qrLogoBg, qrBgPath, foregroundColor, backgroundColor,
                    YWCommonUtil.dpToPx(3f)
                )
            ) {
                qrBitmap = BitmapFactory.decodeFile(qrBgPath)
            }
        }
    }

    @SuppressLint("StringFormatInvalid")
    fun setDataBean(xxSharePosterBean: XXSharePosterBean) {
        bean = xxSharePosterBean
        val bgImgURL= bean?.pageInfo?.bgImgURL?: ""
        YWImageLoader.displayImageWithConfig(
            bookCover,
            bgImgURL,
            YWImageOptionUtil.getInstance().shufenConfig()
        )
        shareLinkUrl = bean?.pageInfo?.shareLinkURL

        val fourColorPrimaryActive = Color.parseColor("#4D4D4D")
        val transparent = Color.parseColor("#FFFFFF")
        generateQrCode(fourColorPrimaryActive, transparent, context)
        // When no bitmap was generated, the QR view keeps whatever image it already had.
        if (qrBitmap != null) {
            qrCodeView?.setImageBitmap(qrBitmap)
        }
        if (mBookTitle != null) {
            // Empty when pageInfo or extra is missing, so the format never receives null.
            val supportActivityText = xxSharePosterBean.pageInfo?.extra?.supportActivityText ?: ""
            mBookTitle?.text =resources.getString(R.string.share_poster_exclusive_title,supportActivityText)
        }
    }

    companion object
}
