/*
 * Opens a screen that shows a titled data list. launch packs a title and a nested argument bundle
 * into the intent. onCreate reads them back, sets the title and gives the nested bundle to a list
 * fragment as its arguments.
 */
package com.xx.reader.virtualcharacter.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.virtualcharacter.R

/**
 * 数据列表页面，标题和列表参数通过 intent extras 传入，列表由 VCDataListFragment 展示
 */
class VCDataListActivity : ReaderBaseActivity() {
    companion object {
        private val TITLE_KEY = "bundle_key_title"
        fun getTitleKey(): String {
            return TITLE_KEY
        }

        private val DATA_EXTRA_KEY = "bundle_key_data_extra"
        fun getDataExtraKey(): String {
            return DATA_EXTRA_KEY
        }

        /**
         * If from is null, the intent is still built but startActivity is skipped, so nothing
         * opens. A null extra is stored as a null nested bundle, and the fragment then gets null
         * arguments.
         */
        fun launch(from: Activity?, title: String?, extra: Bundle?) {
            val intent = Intent(from, VCDataListActivity::class.java)
            val bundle = Bundle()
            bundle.putBundle(getDataExtraKey(), extra)
            bundle.putString(getTitleKey(), title)
            intent.putExtras(bundle)
            from?.startActivity(intent)
        }

    }


    /**
     * Both views are looked up on first use, so they must not be read before setContentView in
     * onCreate.
     */
    private val backBtnLazy by lazy { findViewById<View>(R.id.vc_my_created_list_back) }
    private val titleViewLazy by lazy { findViewById<TextView>(R.id.vc_my_created_list_title) }
    private var extras: Bundle? = null

    private fun loadFragment(extra: Bundle?) {
        val listFragment: Fragment = VCDataListFragment()
        listFragment.arguments = extra
        // commitAllowingStateLoss lets the add go through even after state has been saved, but
        // then the added fragment may not survive a later restore.
        supportFragmentManager.beginTransaction()
            .add(R.id.vc_my_created_list_container, listFragment, "MyCreatedListFragment")
            .commitAllowingStateLoss()
    }

    private fun getBackBtn(): View {
        return backBtnLazy
    }

    private fun getTitleView(): TextView {
        return titleViewLazy
    }

    private fun onBackClick(view: View) {
        finish()
        EventTrackAgent.onClick(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vc_activity_my_created_list)
        extras = intent.extras
        val title = extras?.getString(getTitleKey())
        // On a restore the fragment manager re-creates the fragment it already holds, so adding
        // only on a first creation keeps a single list fragment in the container.
        if (savedInstanceState == null) loadFragment(extras?.getBundle(getDataExtraKey()))
        getBackBtn().setOnClickListener { onBackClick(it) }
        getTitleView().text = title
    }

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes stringId: Int) {
        ProgressDialogHelper.show(this, stringId)
    }

}
