/*
 * Inflates the share-poster layout into this ConstraintLayout when the view is constructed and
 * keeps references to its poster container, title text and root layout. After construction,
 * setTitle writes the poster title and setPare shifts the root layout to the right.
 */
package com.xx.reader.homepage.poster

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R

class XXHomePagePosterPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookConstraintLayout(context, attrs, defStyleAttr) {

    private var mContext: Context? = null
    lateinit var mllPoster: LinearLayout
    private lateinit var mTvPoster: TextView
    var type:Int = -1
    lateinit var mConstraintLayout: ConstraintLayout
    companion object {}


    init {
        init(context)
    }

    fun setPare(){
        // This cast only succeeds if the root layout's params are ConstraintLayout.LayoutParams.
        // The margin is then changed in place as a raw 500 on the left, with no dp conversion.
        val pare = mConstraintLayout.layoutParams as ConstraintLayout.LayoutParams
        pare.setMargins(500,0,0,0)
    }


    /**
     * 设置标题
     * @param title 标题信息
     */
    fun setTitle(title : String){
        this.mTvPoster.text = title
    }

    /**
     * 初始化
     */
    private fun init(context: Context) {
        mContext = context
        // The layout is attached to this view, so mView is this view, and the lookups below search
        // its inflated children.
        val mView: View = LayoutInflater.from(context).inflate(R.layout.xx_homepage_share_poster_dialog_view, this, true)
        mllPoster = mView.findViewById<View>(R.id.ll_poster) as LinearLayout
        mTvPoster = mView.findViewById<View>(R.id.tv_poster) as TextView
        mConstraintLayout = mView.findViewById<View>(R.id.poster_root_layout) as ConstraintLayout
    }

}
