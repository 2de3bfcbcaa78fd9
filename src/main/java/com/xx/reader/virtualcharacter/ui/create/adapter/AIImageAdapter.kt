/*
 * Shows AI-generated images as a grid of equal squares and tracks one selected image. updateImages
 * refills the list handed to the constructor in place, clears the selection and sets the loading
 * flag that every bind passes to its holder. A click on an item with a url and isAuditPass set
 * stores its position and sends its url to the listener. It then rebinds all rows so the highlight
 * moves.
 */
package com.xx.reader.virtualcharacter.ui.create.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.create.model.bean.AIImageItem
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.toDimensionInt

class AIImageAdapter(private val imageList: MutableList<AIImageItem?>) :
    RecyclerView.Adapter<ImageViewHolder>() {
    private var itemSize = 0
    var itemClickListener: IOnItemClickListener<String?>? = null
        private set
    /**
     * -1 means nothing is selected: getSelectedUrl then returns null and bind shows every image at
     * full opacity without the overlay.
     */
    private var selectedPosition = -1
    /**
     * Starts true, so cells show the loading animation until updateImages passes false.
     */
    private var loading = true

    init {
        // Square item side: half of what remains after subtracting 42.toDimensionInt() from YWDeviceUtil.getScreenWidth(), so
        // two items of this size share a row.
        itemSize = (YWDeviceUtil.getScreenWidth() - 42.toDimensionInt()) / 2
    }

    fun setClickListener(itemClickListener: IOnItemClickListener<String?>?) {
        this.itemClickListener = itemClickListener
    }

    /**
     * Resolves the url by index each time, so it returns null either when nothing is selected or
     * when the selected item or its url is null.
     */
    fun getSelectedUrl(): String? {
        return if (selectedPosition == -1) {
            null
        } else imageList[selectedPosition]?.url
    }

    fun updateImages(imageList: MutableList<AIImageItem?>, loading: Boolean) {
        // Cleared before the contents change so an index from the old list never applies to the
        // new one.
        selectedPosition = -1
        this.imageList.clear()
        this.imageList.addAll(imageList)
        this.loading = loading
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.vc_item_ai_image, parent, false)
        val layoutParams =
            ViewGroup.MarginLayoutParams(itemSize, itemSize)
        // Each cell gets a 10-unit start margin and bottom margin on top of its square size.
        layoutParams.setMarginStart(10.toDimensionInt())
        layoutParams.bottomMargin = 10.toDimensionInt()
        view.layoutParams = layoutParams
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val imageItem = imageList[position]
        holder.bind(imageItem?.url, position, selectedPosition, loading)

        // The item is captured at bind time. A null item, a missing url or a failed audit leaves
        // the selection unchanged and only logs and tracks the click.
        holder.itemView.setOnClickListener { v ->
            if (imageItem == null || imageItem.url == null || !imageItem.isAuditPass) {
                Logger.w(
                    TAG,
                    "onBindViewHolder imageItem = $imageItem, position = $position"
                )
                EventTrackAgent.onClick(v)
                return@setOnClickListener
            }
            selectedPosition = position
            itemClickListener?.onItemClick(getSelectedUrl())
            // A full refresh is needed because the old selection must also rebind to lose its
            // overlay and dim.
            notifyDataSetChanged()
            EventTrackAgent.onClick(v)
        }
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    companion object {
        private const val TAG = "AIImageAdapter"
    }
}
