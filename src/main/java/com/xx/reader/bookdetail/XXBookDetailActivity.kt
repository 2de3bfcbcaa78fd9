/*
 * Hosts one XXBookDetailFragment directly in the window's content view, with no layout file;
 * exitBookDetail just finishes the Activity.
 */
package com.xx.reader.bookdetail

import android.os.Bundle
import com.qq.reader.activity.ReaderBaseActivity

/**
 * 书籍详情页的宿主 Activity：把 intent 的参数原样交给 XXBookDetailFragment
 */
class XXBookDetailActivity : ReaderBaseActivity() {

    lateinit var bookDetailFragment: XXBookDetailFragment
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the FragmentManager has already restored the fragment under TAG;
        // reusing it keeps its restored state instead of replacing it with a fresh one.
        val existing = supportFragmentManager.findFragmentByTag(TAG) as? XXBookDetailFragment
        if (existing != null) {
            bookDetailFragment = existing
        } else {
            bookDetailFragment = XXBookDetailFragment()
            // Only a new fragment gets the intent extras; a restored one keeps its saved
            // arguments.
            bookDetailFragment.arguments = intent?.extras
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, bookDetailFragment, TAG)
                .commitAllowingStateLoss()
        }
    }

    fun exitBookDetail() {
        finish()
    }

    companion object {
        private const val TAG = "XXBookDetailFragment"
    }
}
