/*
 * Inflates a three-book recommendation layout into itself, hides its drawer and swipe hint views,
 * and fills the three book slots from a window of a list. init and setData both look child views
 * up through getCachedView, which keeps them in a lazily created map.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.qq.reader.module.readerui.view.ThemeImageView
import com.qq.reader.module.readerui.view.ThemeTextView
import com.qq.reader.module.readpage.business.endpage.view.ReadEndPageRecommendDialog
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R

class GroupOf3VerBookEndPage(context: Context) : HookConstraintLayout(context) {

    /**
     * Created on first lookup and maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        LayoutInflater.from(context).inflate(
            R.layout.layout_read_end_page_recommend_3book_random, this, true
        )
        val drawerLayout = getCachedView(R.id.drawer_layout)!!
        drawerLayout.visibility = View.GONE
        val swipe = getCachedView(R.id.swipe) as ThemeTextView
        swipe.visibility = View.GONE
        val swipeImg = getCachedView(R.id.swipe_img) as ThemeImageView
        swipeImg.visibility = View.GONE
    }

    /**
     * 根据id查找view，如果以前findview过，则从缓存中取
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null entry means the view was never found, so an id with no matching view is searched
        // again on each call.
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Shows the three books of the list from start on (one page of the end page's pager); a slot
     * past the end of the list is hidden.
     */
    fun setData(books: List<ReadEndPageRecommendDialog.RecommendBook>, start: Int) {
        val slots = intArrayOf(R.id.book0, R.id.book1, R.id.book2)
        for ((i, id) in slots.withIndex()) {
            val bookView = getCachedView(id) as ReadEndPageSingleBookItemView
            // For seven books and start 6, book0 shows books[6], and book1 and book2 are hidden.
            if (start + i < books.size) {
                bookView.visibility = View.VISIBLE
                // The cast requires this view to have been built with an Activity context.
                bookView.setData(books[start + i], context as Activity)
            } else {
                bookView.visibility = View.GONE
            }
        }
    }

}
