/*
 * Hosts a single EnjoyCardFragment inside its layout and is opened through the companion start
 * helper. On create it reuses a fragment already registered under the tag "fragment", such as one
 * restored after recreation. It adds a new one only when none is found, so fragments do not
 * overlap. The add is committed with commitAllowingStateLoss, which does not throw if state was
 * already saved.
 */
package com.xx.reader.main.enjoycard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R

class EnjoyCardActivity : ReaderBaseActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, EnjoyCardActivity::class.java))
        }
    }

    /**
     * Holds either the restored fragment or the newly created one.
     */
    private var fragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enjoy_card)

        //获取fragment管理器以及开启事务
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        //根据TAG 到当前FragmentManager中找Fragment
        fragment = supportFragmentManager.findFragmentByTag("fragment")
        //判断为空的这种情况  为了避免Fragment的重叠，在加载Fragment的时候必须先判断是否为空
        if (fragment == null) {
            //为空的时候就new一个新的Fragment
            fragment = EnjoyCardFragment()
            //把得到的Fragment添加到当前FragmentManager的activity中
            transaction.add(R.id.fragment_content, fragment as Fragment, "fragment")
            //提交事务
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onUserInteraction() {
        // Each user interaction is reported to SilentCallMonitor before the default handling runs.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes resId: Int) {
        // Progress is shown through ProgressDialogHelper using the given string resource.
        ProgressDialogHelper.show(this, resId)
    }
}
