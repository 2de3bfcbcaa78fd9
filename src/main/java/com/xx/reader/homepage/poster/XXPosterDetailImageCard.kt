/*
 * Poster card with a cover image, title, author and QR code. It binds only these four views, so
 * mBookDes and mBookReCommend stay uninitialized here and must not be used.
 */
package com.xx.reader.homepage.poster

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.xx.reader.R
import com.ixlefen.component.imageloader.YWImageLoader

class XXPosterDetailImageCard @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : XXPosterDetailBaseView(context, attributeSet, defStyleAttr) {

    companion object

    private lateinit var mBookImage: ImageView

    init {
        initContext(context)
    }

    /**
     * This runs after the base init. The layout is inflated into this view, so the views it finds
     * are its children.
     */
    private fun initContext(context: Context) {
        val mView =
            LayoutInflater.from(context).inflate(R.layout.xx_poster_detail_image_card, this, true)

        mBookImage = mView.findViewById(R.id.im_share_book_cover)
        mBookTitle = mView.findViewById(R.id.tv_share_book_title)
        mBookAuthor = mView.findViewById(R.id.tv_share_book_author)
        mBookERWeiMa = mView.findViewById(R.id.iv_share_erweima)
    }

    override fun setDataView() {
        // Missing share info or a missing image URL passes an empty URL to the loader.
        val imageUrl = xXShareInfo?.imageUrl?:""
        YWImageLoader.displayImageWithConfigAndProgress(mBookImage, imageUrl, YWImageOptionUtil.getInstance().shufenConfig())
    }
}
