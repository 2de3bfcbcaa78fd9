/*
 * Supplies the pages of a ViewPager2 for card detail entries, each page showing a title, a concept
 * line, a list of intro rows and an image. onBindViewHolder reads the current list by position and
 * fills a recycled holder. It rebuilds the intro rows through addIntroLines, then posts the image
 * work so the ImageView has its laid-out size. scaleBitmapClipBottom fetches and scales the bitmap
 * on a ReaderNetTask and hands the result back through the hosting Activity's UI thread.
 */
package com.xx.reader.main.enjoycard

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.statistics.hook.view.HookImageView
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.qq.reader.statistics.hook.view.HookTextView
import com.xx.reader.R
import com.xx.reader.main.enjoycard.bean.EnjoyCardDetailBean
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderNetTask

class EnjoyCardDetailViewPager2Adapter : RecyclerView.Adapter<EnjoyCardDetailViewPager2Adapter.PagerViewHolder>() {

    /**
     * Backing list read by position. It starts empty, so getItemCount is 0 until setDetailItems
     * supplies a list.
     */
    private var detailItems: List<EnjoyCardDetailBean.DetailInnerBean> = mutableListOf()

    fun removeWhitespace(input: String): String {
        // Strips every run of whitespace, inner spaces included, so "a b\tc" becomes "abc".
        return input.replace("\\s+".toRegex(), "")
    }
    override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
        holder.getTitleView()?.text = detailItems[position].txt1
        holder.getConceptView()?.text = detailItems[position].txt2
        val txt3 = detailItems[position].txt3
        // Holders are recycled, so without this clear each bind would append another set of intro
        // rows below the old ones.
        holder.getContentContainer()?.removeAllViews()
        addIntroLines(txt3, holder.getContentContainer()?.context,holder.getContentContainer())
        // Scale once the view has been laid out, so its size is known
        var imageView = holder.getImageView()
        imageView?.post {
            // position is captured at bind time; if the list has shrunk by the time this runs,
            // getOrNull returns null and the method returns after tagging instead of throwing.
            scaleBitmapClipBottom(imageView as ImageView,position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
        val context: Context = parent.context
        val inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.activity_enjoy_card_detail_inner_view, parent, false)
        return PagerViewHolder(view)
    }

    /**
     * Looks up the four child views once per inflated page. Each lookup may be null if the layout
     * lacks that id, so every getter is nullable and callers use ?.
     */
    class PagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView:TextView?=itemView.findViewById(R.id.enjoy_card_detail_inner_title)
        private val conceptView:TextView?=itemView.findViewById(R.id.enjoy_card_detail_inner_concept)
        private val imageView:ImageView?=itemView.findViewById(R.id.enjoy_card_detail_inner_image)
        private val contentContainer:LinearLayout?=itemView.findViewById(R.id.enjoy_card_detail_inner_content_container)
        fun getConceptView(): TextView?{
            return conceptView
        }
        fun getContentContainer(): LinearLayout?{
            return contentContainer
        }
        fun getImageView(): ImageView?{
            return imageView
        }
        fun getTitleView():TextView?{
            return titleView
        }
    }

    /**
     * Width and height are read here, before the task starts, so the background task never reads
     * view size. The scale fits the bitmap's width to the view: for a 1080-wide view and a 540x600
     * bitmap, scale is 2 and the scaled height is 1200; with a 400-high view, translateY is
     * -(1200-400)/2 = -400.
     */
    fun scaleBitmapClipBottom(imageView: ImageView, position: Int) {
        val viewWidth = imageView.width.toFloat()
        val viewHeight = imageView.height.toFloat()
        val imgUrl = detailItems.getOrNull(position)?.imgUrl
        // The tag is set before the null check, so a view rebound to an item without a URL also
        // makes any older pending result for it stale.
        imageView.setTag(R.id.enjoy_card_detail_inner_image, imgUrl)
        if (imgUrl == null) return
        ReaderTaskHandler.getInstance().addTask(object : ReaderNetTask() {
            override fun run() {
                super.run()
                // Runs on the task handler's thread; when the fetch yields null, nothing is set on
                // the view.
                val fetchBitmap = YWImageLoader.fetchBitmap(imageView.context, imgUrl)
                if (fetchBitmap != null) {
                    val bitmapWidth = fetchBitmap.width.toFloat()
                    val bitmapHeight = fetchBitmap.height.toFloat()
                    val matrix = Matrix()
                    val scale = viewWidth / bitmapWidth
                    matrix.setScale(scale, scale)
                    val scaledHeight = bitmapHeight * scale
                    val translateY = -(scaledHeight - viewHeight) / 2
                    matrix.postTranslate(0f, translateY)
                    val newBitmap = Bitmap.createBitmap(
                        fetchBitmap, 0, 0, bitmapWidth.toInt(), bitmapHeight.toInt(), matrix, true
                    )
                    (imageView.context as? Activity)?.runOnUiThread {
                        // The view may have been rebound to another URL while the fetch ran; a tag
                        // mismatch drops this stale bitmap.
                        if (imageView.getTag(R.id.enjoy_card_detail_inner_image) != imgUrl) {
                            return@runOnUiThread
                        }
                        // imageMatrix only takes effect when the ImageView's scale type is MATRIX.
                        imageView.imageMatrix = matrix
                        imageView.setImageBitmap(newBitmap)
                    }
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return detailItems.size
    }

    fun setDetailItems(list: List<EnjoyCardDetailBean.DetailInnerBean>) {
        this.detailItems=list
    }

    /**
     * Builds one horizontal row per newline-separated piece of text, with the intro icon on the
     * left and whitespace-stripped 12sp text on the right. Null text adds no rows. An empty string
     * still adds one row with empty text, because split returns a single element.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun addIntroLines(text: String?, context: Context?, conceptTextLayout: LinearLayout?) {
        val leftImageResId = R.drawable.ic_enjoy_card_detail_intro
        // This single drawable instance is shared by every row's ImageView.
        val leftImageDrawable: Drawable? = context?.getDrawable(leftImageResId)
        leftImageDrawable?.setBounds(
            0, 0, leftImageDrawable.intrinsicWidth, leftImageDrawable.intrinsicHeight
        )
        val lines=text?.split("\n")
        lines?.forEach {
            HookLinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                val leftImageView=HookImageView(context)
                leftImageView.setImageDrawable(leftImageDrawable)
                addView(leftImageView)
                val rightTextView=HookTextView(context)
                rightTextView.text = removeWhitespace(it)
                rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                // The 13f is extra spacing in pixels, not sp.
                rightTextView.setLineSpacing(13f, 1f)
                rightTextView.setPadding(0, 0, 0, 2.toDimensionInt())
                context?.resources?.let { resources ->
                    rightTextView.setTextColor(resources.getColor(R.color.neutral_content))
                }
                rightTextView.layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                addView(rightTextView)
                // Each row is attached as soon as it is built, so rows keep the order of the
                // text's lines.
                conceptTextLayout?.addView(this)
            }
        }
    }
}
