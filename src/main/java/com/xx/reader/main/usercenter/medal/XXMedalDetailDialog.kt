/*
 * Shows a medal detail dialog with name, description and owned labels above a medal pager. The
 * constructor inflates the layout only when no dialog exists yet, then looks up views by id, so
 * the layout must hold all of them. The pager's listener forwards title, owned flag and text to
 * the public setters, so the labels follow the page being shown. setPageList hands the pager its
 * pages and ignores an empty list.
 */
package com.xx.reader.main.usercenter.medal

import android.app.Activity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialog
import com.xx.reader.R
import com.xx.reader.main.usercenter.medal.bean.XXViewPagerBean

internal class XXMedalDetailDialog(activity: Activity?) : BaseDialog() {

    private val nameView : TextView
    private val contentView : TextView
    private val closeView : View
    private val ownedView : TextView
    private val pageView : XXMedalViewPageView

    init {
        if (dialog==null) {
            initDialog(activity, null, R.layout.xx_medal_detal_dialog, 0, false)
        }
        nameView = findViewById(R.id.tv_medal_name) as TextView
        contentView = findViewById(R.id.tv_medal_content) as TextView
        closeView = findViewById(R.id.close_user_center_medal) as ImageView
        // The close button dismisses the dialog first, then reports the click to the event
        // tracker.
        closeView.setOnClickListener {
            this.dismiss()
            EventTrackAgent.onClick(it)
        }
        ownedView = findViewById(R.id.tv_metal_have) as TextView
        pageView = findViewById(R.id.xx_medal_page) as XXMedalViewPageView
        pageView.setIPageChangeListener(object : IPageChangeListener{
            override fun onTitleChanged(title: String) {
                setName(title)
            }

            override fun onOwnedVisibilityChanged(visible: Boolean) {
                setOwnedVisible(visible)
            }

            override fun onContentChanged(content: String) {
                setContent(content)
            }
        })

    }

    override fun getWindow(): Window {
        return dialog.window!!
    }

    fun setContent(s : String?) {
        contentView.text = s
    }

    fun setOwnedVisible(visible : Boolean?) {
        // A null flag leaves the label's visibility unchanged.
        if(visible!=null) {
            if(visible) {
                ownedView.visibility = View.INVISIBLE
            } else {
                ownedView.visibility = View.VISIBLE
            }
        }
    }

    fun setPageList(list: List<XXViewPagerBean>) {
        // An empty list returns early, so the pager keeps whatever pages it already had.
        if(list.isEmpty())return
        pageView.setList(list)
    }

    fun setName(s : String?) {
        nameView.text = s
    }

}
