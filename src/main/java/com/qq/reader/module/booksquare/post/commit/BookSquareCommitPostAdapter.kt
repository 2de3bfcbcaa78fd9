/*
 * Shows a header followed by one card per book in a RecyclerView, keeping its own mutable copy of
 * the book list. Position 0 always belongs to the header holder passed in, and book i sits at
 * position i + 1, so every lookup and notify call shifts by one. Each card shows a cover, a type
 * badge, the name, the author and the recommendation text. Taps on the card or any of its controls
 * go to one optional listener with the tapped view and the book, then are tracked. Callers read
 * the list through getBookCount and getBooks, and update it through notifyBookChanged and
 * prependBooks.
 */
package com.qq.reader.module.booksquare.post.commit

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.common.emotion.EmoUtils
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.bindStat
import com.qq.reader.common.utils.loadImage
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.common.utils.Utility
import com.qq.reader.module.booksquare.post.PostData
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BubbleDrawable
import com.xx.pay.R
import com.ixlefen.baseutil.toDimensionInt as dp2px
import com.ixlefen.baseutil.getColorFromRes as getColor
import com.ixlefen.baseutil.setGone as hide
import com.ixlefen.baseutil.inflateLayout as inflate
import com.ixlefen.baseutil.setVisible as show

internal class BookSquareCommitPostAdapter(
    private val headerViewHolder: BookSquareCommitPostHeaderViewHolder,
    bookList: List<PostData.BookData>,
    private val clickListener: OnBookClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        /**
         * Shared by the write-recommendation button and the recommendation text, so taps on either
         * one report the same stat locator.
         */
        private const val STAT_LOCATOR_RECOMMENT_TXT = "add_recommend_reason"
    }

    /**
     * toMutableList makes a new list, so prepends change only this copy and never the caller's
     * list.
     */
    private val bookList: MutableList<PostData.BookData> = bookList.toMutableList()

    /**
     * All four tap targets call this one method. An implementation tells them apart only by the
     * view it receives.
     */
    interface OnBookClickListener {

        fun onBookClick(view: View, bookData: PostData.BookData)
    }

    fun getBookCount(): Int {
        return bookList.size
    }

    /**
     * Returns a new ArrayList, so changing the result does not change the adapter's contents.
     */
    fun getBooks() = ArrayList(bookList)

    fun notifyBookChanged(changed: PostData.BookData) {
        // indexOf matches by equals and finds only the first match. An unknown book gives -1, and
        // then nothing is refreshed.
        val index = bookList.indexOf(changed)
        if (index >= 0) {
            // Position 0 is the header, so book items are shifted by one
            notifyItemChanged(index + 1)
        }
    }

    /**
     * Example: with 3 books, prepending 2 inserts positions 1..2, then rebinds positions 1..5,
     * which covers every book.
     */
    fun prependBooks(inserted: List<PostData.BookData>) {
        bookList.addAll(0, inserted)
        notifyItemRangeInserted(1, inserted.size)
        notifyItemRangeChanged(1, bookList.size)
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // Type 0 is the header and type 1 is a book card. onCreateViewHolder switches on these
            // same values.
            0 -> 0
            else -> 1
        }
    }

    override fun getItemCount(): Int {
        // Adds one slot for the header, so an empty book list still shows the header.
        return bookList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header holder is filled in elsewhere, so this method binds only book cards.
        if (position < 1) {
            return
        }
        val data = bookList[position - 1]
        when (holder) {
            is CommonBookViewHolder -> {
                with(holder) {
                    itemView.background =
                        BubbleDrawable(
                            getColor(R.color.common_color_gray200, itemView.context),
                            dp2px(12)
                        )
                    // Type 1 uses the general cover, type 2 the audio cover with a play icon, and
                    // type 3 the comic cover with a comic badge. Any other type hides both icons
                    // and requests no cover.
                    when (data.type) {
                        1 -> {
                            audioPlayIcon.hide()
                            comicIcon.hide()
                            coverView.loadImage(UniteCover.getCoverUrl(data.bid), YWImageOptionUtil.getInstance().bookStoreCoverConfig())
                        }
                        2 -> {
                            audioPlayIcon.show()
                            comicIcon.hide()
                            coverView.loadImage(
                                Utility.getAudioCoverUrl(data.bid, false, 150),
                                YWImageOptionUtil.getInstance().bookStoreCoverConfig()
                            )
                        }
                        3 -> {
                            audioPlayIcon.hide()
                            comicIcon.show()
                            coverView.loadImage(Utility.getComicCoverUrl(data.bid), YWImageOptionUtil.getInstance().bookStoreCoverConfig())
                        }
                        else -> {
                            audioPlayIcon.hide()
                            comicIcon.hide()
                        }
                    }
                    nameView.text = data.name
                    authorView.text = data.authorName
                    // The recommendation goes through EmoUtils.parseEmotion at the view's current
                    // text size before it is shown.
                    recommendView.text =
                        EmoUtils.parseEmotion(
                            recommendView.context,
                            data.recommend,
                            recommendView.textSize,
                            0
                        )
                    // Listeners are set again on every bind, so a recycled holder reports the book
                    // it shows now, not the one it showed before.
                    holder.itemView.setOnClickListener {
                        onItemClicked(data, it)
                    }
                    deleteButton.setOnClickListener {
                        onDeleteButtonClicked(data, it)
                    }
                    writeRecButton.setOnClickListener {
                        onWriteRecButtonClicked(data, it)
                    }
                    writeRecButton.bindStat(AppStaticButtonStat(STAT_LOCATOR_RECOMMENT_TXT))
                    recommendView.setOnClickListener {
                        onRecommendTextClicked(data, it)
                    }
                    recommendView.bindStat(AppStaticButtonStat(STAT_LOCATOR_RECOMMENT_TXT))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> headerViewHolder
            else -> {
                // Passes false so the new view is not attached to the parent here, because
                // RecyclerView attaches it itself.
                CommonBookViewHolder(
                    com.xx.reader.R.layout.layout_book_square_post_book_item.inflate(
                        parent.context,
                        parent,
                        false
                    )
                )
            }
        }
    }

    /**
     * Looks up the child views once per inflated card, and onBindViewHolder then reuses them.
     */
    private class CommonBookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val coverView: ImageView = itemView.findViewById(com.xx.reader.R.id.iv_book_cover)
        val audioPlayIcon: ImageView = itemView.findViewById(com.xx.reader.R.id.iv_audio_play)
        val comicIcon: ImageView = itemView.findViewById(com.xx.reader.R.id.iv_comic_icon)
        val nameView: TextView = itemView.findViewById(com.xx.reader.R.id.tv_book_name)
        val authorView: TextView = itemView.findViewById(com.xx.reader.R.id.tv_book_author)
        val deleteButton: ImageView = itemView.findViewById(com.xx.reader.R.id.iv_book_del_btn)
        val writeRecButton: ImageView = itemView.findViewById(com.xx.reader.R.id.iv_write_rec_btn)
        val recommendView: TextView = itemView.findViewById(com.xx.reader.R.id.tv_book_rec)
    }

    private fun onItemClicked(bookData: PostData.BookData, view: View) {
        // When no listener is set, the tap is still tracked but no one else is told.
        clickListener?.onBookClick(view, bookData)
        EventTrackAgent.onClick(view)
    }

    private fun onDeleteButtonClicked(bookData: PostData.BookData, view: View) {
        // Uses the same route as a card tap. The listener sees the delete button's view instead.
        clickListener?.onBookClick(view, bookData)
        EventTrackAgent.onClick(view)
    }

    private fun onWriteRecButtonClicked(bookData: PostData.BookData, view: View) {
        // The view passed on is the write-recommendation button.
        clickListener?.onBookClick(view, bookData)
        EventTrackAgent.onClick(view)
    }

    private fun onRecommendTextClicked(bookData: PostData.BookData, view: View) {
        // The view passed on is the recommendation text view.
        clickListener?.onBookClick(view, bookData)
        EventTrackAgent.onClick(view)
    }
}
