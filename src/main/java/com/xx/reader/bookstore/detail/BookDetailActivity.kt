package com.xx.reader.bookstore.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.widget.ActivityRepeatManager
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.ttsplay.miniplayer.MiniPlayerController

/**
 * Repeat limit for ActivityRepeatManager: no uniqueness sign (null) and at most 2 repeats of this
 * activity.
 */
class BookDetailActivity:ReaderBaseActivity(),
    ActivityRepeatManager.IActivityRepeatLimit {

    companion object{
        private val cbidKey = "cbid"

        private val bookAliasKey = "book_alias"

        private val similarBookKey = "similarBook"

        /**
         * Returns without starting anything when context or cbid is null. Null similarBook or
         * bookAlias are still put as extras.
         */
        fun launch(context: Context?, cbid:String?,similarBook:Boolean?,bookAlias: String?){
            context?:return
            cbid?:return
            context.startActivity(Intent(context,BookDetailActivity::class.java).also {
                it.putExtra(getCbid(),cbid)
                it.putExtra(getBookAlias(),bookAlias)
                it.putExtra(getSimilarBook(),similarBook)

            })
        }

        /**
         * Key getters let other classes read the same extra names. BookDetailViewModel reads cbid
         * and book_alias from its page-info bundle with them.
         */
        fun getBookAlias(): String {
            return bookAliasKey
        }

        fun getCbid(): String {
            return cbidKey
        }

        fun getSimilarBook(): String {
            return similarBookKey
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_detail)
        val cbid = intent.getStringExtra(cbidKey)
        // The fragment is found by tag. If it isn't there yet, no arguments are set here.
        val detailFragment = supportFragmentManager.findFragmentByTag("book_detail_fragment")
        detailFragment?.apply {
            // Page-frame arguments with pull refresh off and load more on. All intent extras are
            // merged on top so cbid, alias and similarBook reach the fragment. Nothing is assigned
            // if toPageFrameBundle returns null.
            arguments = LaunchParams.Builder().setPullRefreshEnable(false).setLoadMoreEnable(true).build().toPageFrameBundle()?.also {
                it.putAll(intent.extras)
            }
        }
        // Lets the mini player appear over this activity.
        MiniPlayerController.getInstanceLazy().allowActivityForMiniPlayer(this)
    }

    override val signOfUniqueness: String? = null

    override val maxRepeatTimes: Int? = 2


    override fun showProgress(@StringRes messageId: Int) {
        ProgressDialogHelper.show(this, messageId)
    }

    override fun onUserInteraction() {
        // The monitor is told before the base class handles the interaction.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }
}
