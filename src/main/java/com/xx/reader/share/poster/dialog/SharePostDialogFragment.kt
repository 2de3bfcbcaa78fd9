/*
 * newInstance stores the bean as a parcelable argument and onCreate reads it back, so the bean is
 * there again when the fragment is recreated. onCreateView builds the layout in code as a vertical
 * column. A scroll view holds the poster view chosen by the factory, and the share bar sits below
 * it. The share bar receives the same bean, a path callback, a finish listener that closes the
 * dialog, and the host activity.
 */
package com.xx.reader.share.poster.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.qq.reader.view.BaseUbtDialogFragment
import com.xx.reader.homepage.poster.XXHomePageShare
import com.xx.reader.share.XXSharePosterBean
import com.xx.reader.share.poster.PostStyleViewFactory
import com.xx.reader.share.poster.XXExclusivePagePosterShareView

/**
 * The assist poster dialog (SharePosterUtil.showPosterDialog and the poster card of its share
 * sheet): the poster of the bean's supports status (PostStyleViewFactory), which saves itself as
 * the share image "xx_image", over the poster share bar (save image, share ways, cancel).
 */
class SharePostDialogFragment : BaseUbtDialogFragment() {

    private var bean: XXSharePosterBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bean = arguments?.getParcelable(KEY_BEAN)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val scrollView = NestedScrollView(context)
        // Height 0 with weight 1 gives the scroll view whatever height the share bar leaves, so a
        // tall poster scrolls while the bar stays in view.
        root.addView(scrollView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        // When the factory returns null for this bean, no poster is added and the dialog shows
        // only the share bar.
        PostStyleViewFactory.createStyleView(context, bean)?.let { posterView ->
            posterView.setData(bean)
            scrollView.addView(posterView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        val shareView = XXExclusivePagePosterShareView(context)
        shareView.xxSharePosterBean = bean
        shareView.onItemClickCallback = object : XXExclusivePagePosterShareView.OnItemClickCallback {
            // The path is not stored; it is worked out again through createShareFile on every
            // call.
            override fun getPath(): String = XXHomePageShare.createShareFile(POSTER_FILE_NAME).path
        }
        shareView.finishShareListener = Runnable { dismissAllowingStateLoss() }
        // While the fragment is detached, activity is null and the share bar gets no activity.
        activity?.let { shareView.setActivity(it) }
        root.addView(shareView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        return root
    }

    companion object {
        private const val KEY_BEAN = "share_poster_bean"

        /** The name AbsPostStyleView saves the drawn poster under. */
        private const val POSTER_FILE_NAME = "xx_image"

        @JvmStatic
        fun newInstance(bean: XXSharePosterBean?): SharePostDialogFragment {
            val fragment = SharePostDialogFragment()
            val args = Bundle()
            args.putParcelable(KEY_BEAN, bean)
            fragment.arguments = args
            return fragment
        }
    }
}
