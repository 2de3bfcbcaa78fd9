/*
 * Poster card for a sentence share. Alongside the title, author, recommendation and QR code, it
 * shows a cover built from the book id rather than from the bean's image URL.
 */
package com.xx.reader.homepage.poster

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.utils.UniteCover
import com.xx.reader.R
import com.ixlefen.component.imageloader.YWImageLoader

class XXPosterDetailSentenceCard @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : XXPosterDetailBaseView(context, attributeSet, defStyleAttr) {

    companion object

    private lateinit var mBookImage: ImageView

    init {
        initContext(context)
    }

    private fun initContext(context: Context) {
        val mView =
            LayoutInflater.from(context).inflate(R.layout.xx_poster_detail_sentence_card, this, true)

        mBookImage = mView.findViewById(R.id.im_share_book_cover)
        mBookTitle = mView.findViewById(R.id.tv_share_book_title)
        mBookAuthor = mView.findViewById(R.id.tv_share_book_author)
        mBookReCommend = mView.findViewById(R.id.tv_share_book_recommend)
        mBookERWeiMa = mView.findViewById(R.id.iv_share_erweima)
    }

    override fun setDataView() {
        // Null share info or a null bid yields null, which orEmpty turns into "". An empty bid
        // also gives "". A bid of "123" requests UniteCover.getMatchIconUrlByBid(123, "300").
        val coverUrl = xXShareInfo?.bid?.let {
            if (it.isNotEmpty()) {
                UniteCover.getMatchIconUrlByBid(it.toLong(), "300")
            } else {
                ""
            }
        }.orEmpty()
        YWImageLoader.displayImageWithConfigAndProgress(mBookImage, coverUrl, YWImageOptionUtil.getInstance().shufenConfig())
        // An empty recommendation leaves the current text untouched.
        if (!xXShareInfo?.recommendDes.isNullOrEmpty()) {
            mBookReCommend.text = xXShareInfo?.recommendDes
        }
    }
}
