/*
 * Scrollable poster variant. Besides the cover, title, author and QR code, it shows role settings
 * and a recommendation text, and it exposes its ScrollView to callers.
 */
package com.xx.reader.homepage.poster

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ScrollView
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.xx.reader.R
import com.ixlefen.component.imageloader.YWImageLoader

class XXPosterDetailImageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : XXPosterDetailBaseView(context, attributeSet, defStyleAttr) {

    companion object

    private lateinit var mBookImage: ImageView
    /**
     * Public so callers can reach the scroll container; it is bound in initContext.
     */
    lateinit var mScrollView: ScrollView

    init {
        initContext(context)
    }

    private fun initContext(context: Context) {
        val mView = LayoutInflater.from(context)
            .inflate(R.layout.xx_poster_detail_image_item, this, true)
        mBookImage = mView.findViewById(R.id.im_share_book_cover)
        mBookTitle = mView.findViewById(R.id.tv_share_book_title)
        mBookAuthor = mView.findViewById(R.id.tv_share_book_author)
        mBookDes = mView.findViewById(R.id.tv_share_book_role)
        mBookReCommend = mView.findViewById(R.id.tv_share_book_recommend)
        mBookERWeiMa = mView.findViewById(R.id.iv_share_erweima)
        mScrollView = mView.findViewById(R.id.scroll_view)
    }

    /**
     * setMessage calls this after the common fields are filled.
     */
    override fun setDataView() {
        val imageUrl = xXShareInfo?.imageUrl?:""
        YWImageLoader.displayImageWithConfigAndProgress(mBookImage, imageUrl, YWImageOptionUtil.getInstance().shufenConfig())
        // Null or empty role settings hide the row entirely instead of showing a blank line.
        if (xXShareInfo?.roleSettings.isNullOrEmpty()) {
            mBookDes.visibility = GONE
        } else {
            mBookDes.visibility = VISIBLE
            mBookDes.text = xXShareInfo?.roleSettings
        }
        // The recommendation text is replaced only when it is non-empty; otherwise the view keeps
        // its layout or previous text.
        if (!xXShareInfo?.recommendDes.isNullOrEmpty()) {
            mBookReCommend.text = xXShareInfo?.recommendDes
        }
    }
}
