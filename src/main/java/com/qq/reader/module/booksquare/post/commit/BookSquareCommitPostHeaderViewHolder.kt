/*
 * Builds the header of a post-composing list: title and description inputs, an add-book icon and
 * label, and a flow of picture tiles. Callers add pictures with addPics and copy the entered post
 * out with fillPostData. Each tile is tagged onto its own view, so the container's children are
 * the only record of which pictures are shown. Removed tiles wait in a queue and are reused before
 * new ones are inflated. One click listener serves the add-book views and every tile's image and
 * delete button, so the listener must tell them apart by view.
 */
package com.qq.reader.module.booksquare.post.commit

import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Predicate
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.setStat
import com.qq.reader.module.booksquare.post.PostData
import com.qq.reader.module.booksquare.post.PostData.PicData
import com.qq.reader.view.FlowLayout
import com.xx.pay.R.string.obj_tag
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.inflateLayout as inflate
import com.ixlefen.component.imageloader.YWImageLoader
import java.util.LinkedList

/**
 * The default for rootView inflates the header layout without attaching it to parent, as
 * RecyclerView requires of a holder's view.
 */
class BookSquareCommitPostHeaderViewHolder @JvmOverloads constructor(
    parent: ViewGroup,
    private val clickListener: View.OnClickListener? = null,
    focusListener: View.OnFocusChangeListener? = null,
    textListener: AfterTextChangedListener? = null,
    private val rootView: View = R.layout.layout_book_square_commit_post_header.inflate(parent.context, parent, false)
) : RecyclerView.ViewHolder(rootView) {

    private val addBookIcon: ImageView = rootView.findViewById(R.id.iv_add_book_btn)
    private val addBookText: TextView = rootView.findViewById(R.id.tv_add_book_btn)
    val titleEdit: EditText = rootView.findViewById(R.id.et_post_title)
    val descEdit: EditText = rootView.findViewById(R.id.et_post_desc)
    private val picContainer: FlowLayout = rootView.findViewById(R.id.fl_pic_container)
    /**
     * Holds detached tiles that removePics returned; they are handed out first-in, first-out by
     * obtainPicViewHolder.
     */
    private val cachedHolders = LinkedList<PicViewHolder>()

    init {
        addBookIcon.setOnClickListener(clickListener)
        addBookText.setOnClickListener(clickListener)
        titleEdit.onFocusChangeListener = focusListener
        descEdit.onFocusChangeListener = focusListener
        // The listener is told which EditText changed, so one implementation can serve both
        // fields.
        if (textListener != null) {
            titleEdit.addTextChangedListener(
                afterTextChanged = { editable ->
                    textListener.onAfterTextChanged(titleEdit, editable)
                }
            )
            descEdit.addTextChangedListener(
                afterTextChanged = { editable ->
                    textListener.onAfterTextChanged(descEdit, editable)
                }
            )
        }

        // Posted so that it runs later on the view's message queue, after this constructor has
        // returned; the cursor then sits at the end of whatever text the description holds at that
        // moment.
        descEdit.post(this::focusDescriptionEnd)
        // A single stat object is shared by the icon and the label, so both report the same
        // button.
        val stat = AppStaticButtonStat("add_book")
        addBookIcon.setStat(stat)
        addBookText.setStat(stat)

    }

    private fun focusDescriptionEnd() {
        descEdit.requestFocus()
        descEdit.setSelection(descEdit.length())
    }

    /**
     * A reused holder keeps the size it was built with, because the size worked out here is only
     * used for a new holder. For example, a 1080 px container with 48 dp equal to 144 px gives
     * (1080 - 144) / 3 = 312 px per side.
     */
    private fun obtainPicViewHolder(): PicViewHolder {
        // three pictures per row, minus the horizontal spacing
        val size = (picContainer.width - YWCommonUtil.dpToPx(48.0f)) / 3
        return cachedHolders.pollFirst()
            ?: PicViewHolder(picContainer, size, size, clickListener)
    }

    /**
     * A holder with no picData counts as local, since null != true.
     */
    private fun PicViewHolder.isLocalPic() = picData?.isNetPic() != true

    /**
     * Null entries are skipped. ImageItem values are turned into a PicData, and PicData values are
     * bound as given. Tiles are appended in list order after any already shown.
     */
    fun addPics(picList: List<Any?>) {
        picList.forEach { pic ->
            if (pic == null) return@forEach
            val holder = obtainPicViewHolder()
            when (pic) {
                is ImageItem -> {
                    val path = pic.path
                    val width = pic.width
                    val height = pic.height
                    val imageStatus = pic.imageStatus
                    holder.bindPic(PicData(path = path, width = width, height = height, status = imageStatus))
                }
                is PicData -> {
                    holder.bindPic(pic)
                }
                else -> return@forEach
            }
            holder.attachTo(picContainer)
        }
    }

    /**
     * Overwrites the post's title, description and picture list. Pictures follow the container's
     * child order, and tiles with no bound data are left out.
     */
    fun fillPostData(postData: PostData) {
        postData.title = titleEdit.text.toString()
        postData.desc = descEdit.text.toString()
        postData.picList.clear()
        getPicHolders().forEach{ holder ->
            postData.picList.add(holder.picData ?: return@forEach)
        }
    }

    fun dimAddButtons() {
        addBookIcon.alpha = 0.5f
        addBookText.alpha = 0.5f
    }

    fun undimAddButtons() {
        addBookIcon.alpha = 1f
        addBookText.alpha = 1f
    }

    /**
     * Views in the container that carry no holder tag are skipped.
     */
    fun getPicHolders(): List<PicViewHolder> {
        val list = ArrayList<PicViewHolder>()
        val childCount = picContainer.childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val childAt = picContainer.getChildAt(i)
                PicViewHolder.fromView(childAt)?.let(list::add)
            }
        }
        return list
    }

    val descText: CharSequence
        get() = descEdit.text ?: ""

    val descTextSize: Float
        get() = descEdit.textSize

    val titleText: CharSequence
        get() = titleEdit.text ?: ""

    val titleTextSize: Float
        get() = titleEdit.textSize

    @JvmOverloads
    fun removePics(predicate: Predicate<PicViewHolder>? = null) {
        // Walks from the last child down, so removing a child does not shift the children still to
        // be visited. With no predicate, every tile is removed.
        for (i in picContainer.childCount - 1 downTo 0) {
            val childAt = picContainer.getChildAt(i)
            PicViewHolder.fromView(childAt)?.let { holder ->
                if (predicate == null || predicate.test(holder)) {
                    // Detached tiles go back to the cache, so the next addPics reuses them instead
                    // of inflating new ones.
                    holder.detach()
                    holder.addToCache(cachedHolders)
                }
            }
        }
    }

    /**
     * Keeps only tiles whose data reports a network picture.
     */
    fun removeLocalPics() {
        removePics { holder ->
            holder.isLocalPic()
        }
    }

    fun setDescText(value: CharSequence?) {
        descEdit.setText(value)
    }

    fun setTitleText(value: CharSequence?) {
        titleEdit.setText(value)
    }

    companion object

    interface AfterTextChangedListener {
        fun onAfterTextChanged(textView: TextView, editable: Editable?)
    }

    class PicViewHolder(
        parent: ViewGroup,
        width: Int,
        height: Int,
        listener: View.OnClickListener?
    ) {
        private val rootView: View = R.layout.layout_book_square_post_pic_item.inflate(
            parent.context,
            parent,
            false
        )
        val picImage: ImageView = rootView.findViewById(R.id.iv_pic)
        private val deleteButton: ImageView = rootView.findViewById(R.id.iv_delete_btn)

        var picData: PicData? = null
            private set

        init {
            rootView.layoutParams = ViewGroup.LayoutParams(width, height)
            // Lets fromView find this holder again from the bare view.
            rootView.setTag(obj_tag, this)
            picImage.setOnClickListener(listener)
            deleteButton.setOnClickListener(listener)
        }

        fun addToCache(cacheList: MutableList<PicViewHolder>) = cacheList.add(this)

        fun attachTo(parent: ViewGroup) {
            // Adding a view that still has a parent throws in Android, so the view is first
            // removed from any other parent. Attaching to the current parent changes nothing.
            if (rootView.parent == parent) return
            detach()
            parent.addView(rootView)
        }

        fun detach() {
            val parent = rootView.parent
            if (parent is ViewGroup) {
                parent.removeView(rootView)
            }
        }

        /**
         * Replaces any earlier data. The image is loaded from the URL or path that the data
         * resolves, with a placeholder shown meanwhile.
         */
        fun bindPic(picData: PicData) {
            this.picData = picData
            YWImageLoader.displayImageWithPlaceholder(picImage,
                picData.getUrlOrPath(),
                R.drawable.img_border
            )
        }

        companion object {
            @JvmStatic
            fun fromView(picView: View) =
                picView.getTag(obj_tag) as? PicViewHolder
        }
    }
}
