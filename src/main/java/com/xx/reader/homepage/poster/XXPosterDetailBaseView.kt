/*
 * Base for poster share views. setMessage stores a share-info bean, builds a QR code for its link,
 * fills the title, author and QR image that every poster shares, then calls the subclass's
 * setDataView for its own fields. A subclass must bind the lateinit views in its own init before
 * setMessage is called, and it must not touch any view it leaves unbound.
 */
package com.xx.reader.homepage.poster

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.common.utils.QRCodeUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.share.ShareClientConstant
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R
import com.xx.reader.homepage.poster.bean.XXShareInfo
import com.ixlefen.baseutil.YWCommonUtil

abstract class XXPosterDetailBaseView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookConstraintLayout(context, attributeSet, defStyleAttr) {

    companion object {
        private const val TAG = "XXPosterDetailBaseView"
    }

    protected lateinit var mBookTitle: TextView
    protected lateinit var mBookAuthor: TextView
    protected lateinit var mBookDes: TextView
    protected lateinit var mBookERWeiMa: ImageView
    protected lateinit var mBookReCommend: TextView
    protected var mQRBitmap: Bitmap? = null

    protected var mContext: Context? = null

    protected var xXShareInfo: XXShareInfo? = null

    init {
        initContext(context)
    }

    /**
     * This is private, so the base init always calls this version, even though subclasses declare
     * a private initContext of their own.
     */
    private fun initContext(context: Context) {
        mContext = context
    }

    fun generateQrCode(foregroundColor: Int, backgroundColor: Int, context: Context) {

        val qrSize = context.resources.getDimension(R.dimen.xx_poster_share_code_size)

        // 二维码图片的保存路径
        val qrCodeFilePath: String = context.filesDir.toString() + "/share_xx_code_" + javaClass.simpleName.hashCode()

        // 加载二维码中间的图标
        val qrIconSrc =
            BitmapFactory.decodeResource(mContext?.resources, R.drawable.xx_share_logo_erweima)

        // 创建二维码
        if(mQRBitmap == null) {
            if (QRCodeUtil.createQrCodeFileWithMargin(
                    detailUrl,
                    qrSize.toInt(),
                    qrSize.toInt(),
                    qrIconSrc,
                    qrCodeFilePath,
                    foregroundColor,
                    backgroundColor,
                    YWCommonUtil.dpToPx(3f)
                )
            ) {
                val bitmap = BitmapFactory.decodeFile(qrCodeFilePath)
                mQRBitmap = bitmap
            }
        }
    }

    /**
     * Null share info gives an empty link. An empty shareBookUrl falls back to the
     * recommend-detail share URL plus the bid, so bid 42 gives that URL + "42&pageFrom=1".
     * Otherwise "&pageFrom=1" is appended to shareBookUrl.
     */
    val detailUrl: String
        get() {
            val data: XXShareInfo? = xXShareInfo
            if (data == null) {
                return ""
            }
            var urlFromData = data.shareBookUrl
            if (urlFromData.isEmpty()) {
                urlFromData =
                    ShareClientConstant.ServerUrl.recommendDetailShareUrl + data.bid + "&pageFrom=1"
            } else {
                urlFromData += "&pageFrom=1"
            }
            return urlFromData
        }

    @SuppressLint("SetTextI18n")
    fun setCommonView() {
        val data: XXShareInfo? = xXShareInfo
        data?.run {
            // A title X shows as 《X》.
            mBookTitle.text = "《$title》"
            mBookAuthor.text = author

            //二维码
            mQRBitmap?.let {
                mBookERWeiMa.setImageBitmap(it)
            }
        }
    }

    fun setMessage(data: XXShareInfo?) {
        // The bean is stored first because generateQrCode reads detailUrl from it. The QR step
        // also runs before setCommonView so the bitmap exists when the image view is filled.
        xXShareInfo = data
        Logger.d(TAG, "setMessage data $data", true)
        // 二维码颜色
        val foregroundColor = Color.parseColor("#4D4D4D")
        val backgroundColor = Color.parseColor("#FFFFFF")

        // 加载二维码
        generateQrCode(foregroundColor, backgroundColor, context)

        // 设置信息
        setCommonView()

        //设置个性化内容
        setDataView()

    }

    abstract fun setDataView()

}
