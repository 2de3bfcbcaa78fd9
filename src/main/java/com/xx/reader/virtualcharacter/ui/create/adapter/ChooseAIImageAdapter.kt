package com.xx.reader.virtualcharacter.ui.create.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.virtualcharacter.ui.create.model.bean.AIImageItem

/**
 * The pages of the choose-AI-image sheet: each generation result is one page, a two-column grid
 * of its images (AIImageAdapter). A page of placeholders shows while a generation runs
 * (addImagePage(list, true)); a result replaces it, a failure (null list) just removes it. One
 * image is selected over all pages; picSpec is the picture spec the images are generated for.
 */
class ChooseAIImageAdapter(val picSpec: Int?) : RecyclerView.Adapter<ChooseAIImageAdapter.PageViewHolder>() {

    class PageViewHolder(val recyclerView: RecyclerView) : RecyclerView.ViewHolder(recyclerView)

    private class Page(val images: MutableList<AIImageItem?>, val loading: Boolean)

    private val pages = mutableListOf<Page>()
    private var selected: AIImageItem? = null
    private var itemClickListener: IOnItemClickListener<AIImageItem>? = null
    private var viewPager: ViewPager2? = null

    fun setOnItemClickListener(listener: IOnItemClickListener<AIImageItem>?) {
        itemClickListener = listener
    }

    fun setViewPager(viewPager: ViewPager2?) {
        this.viewPager = viewPager
    }

    /**
     * Adds a page of images (loading: a placeholder page while a generation runs). A null list
     * adds nothing and drops the placeholder page of a generation that failed.
     */
    fun addImagePage(images: List<AIImageItem?>?, loading: Boolean) {
        if (images == null) {
            removeLoadingPage()
            return
        }
        pages.add(Page(images.toMutableList(), loading))
        notifyItemInserted(pages.size - 1)
        viewPager?.setCurrentItem(pages.size - 1, false)
    }

    /** Drops the placeholder page, if one is shown. */
    fun removeLoadingPage() {
        val index = pages.indexOfLast { it.loading }
        if (index >= 0) {
            pages.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /** The URL of the selected image; null while none is selected. */
    fun getSelectedImagePath(): String? = selected?.url

    override fun getItemCount(): Int = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val recyclerView = RecyclerView(parent.context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        recyclerView.layoutManager = GridLayoutManager(parent.context, 2)
        return PageViewHolder(recyclerView)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val page = pages[position]
        val adapter = AIImageAdapter(mutableListOf())
        adapter.updateImages(page.images, page.loading)
        adapter.setClickListener(object : IOnItemClickListener<String?> {
            override fun onItemClick(info: String?) {
                selected = page.images.firstOrNull { it != null && it.url == info }
                itemClickListener?.onItemClick(selected)
            }
        })
        holder.recyclerView.adapter = adapter
    }
}
