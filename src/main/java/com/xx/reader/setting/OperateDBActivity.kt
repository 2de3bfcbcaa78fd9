/*
 * Shows the act_operate_db screen. Its click handler asks the BookCommentDraftDaoImpl singleton to
 * delete its oldest entry when the clicked view is btn_see_draft, and it reports every click to
 * EventTrackAgent. It also tells SilentCallMonitor about each user interaction before the base
 * activity handles it.
 */
package com.xx.reader.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.bookcomment.post.db.BookCommentDraftDaoImpl

class OperateDBActivity : ReaderBaseActivity(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, OperateDBActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_operate_db)
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.btn_see_draft->{
                // Views with any other id skip the when block and only reach the click tracking
                // below.
                BookCommentDraftDaoImpl.getInstance().deleteOldest()
            }
        }
        // This call sits after the when block, so it fires for every clicked view, not only for
        // the draft button.
        EventTrackAgent.onClick(v)
    }

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes id: Int) {
        ProgressDialogHelper.show(this, id)
    }
}
