/*
 * The reader calls into assorted app services: navigation (book page, comments, URLs, a reader
 * position), app state (privacy acceptance, version code, foreground, theme name), banner ads,
 * update checks, device-info upload and read-time reports. The sign-in observer and runOnVisible
 * each take a LifecycleOwner together with a lambda to run.
 */
package com.xx.reader.api.service

import android.app.Activity
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.SignInInfo

interface IMiscService {
    fun openBookPage(context: Activity, page: Int, bookInfo: BookInfo?)
    fun openComment(context: Activity, bookId: Long, chapterId: Long)
    fun isPrivacyAccepted(): Boolean
    /**
     * customConfig defaults to null, so Kotlin callers can call this with no arguments.
     */
    fun uploadDeviceInfo(customConfig: Map<String, String>? = null)
    fun getVersionCode(): Int
    fun observeSignInResult(lifecycleOwner: LifecycleOwner, callback: (SignInInfo) -> Unit)
    fun getThemeName(theme: Int): String?
    fun showBannerAd(
        activity: FragmentActivity,
        bannerContainer: ViewGroup,
        bookInfo: BookInfo,
        position: String,
        listener: (() -> Unit)?
    )
    fun isAppForeground():Boolean
    fun observeLifecycle(activity:Activity?,resumeCallback:LifecycleOwner)
    fun checkUpdate(activity:Activity?)
    /**
     * Both ids are nullable Longs, while chapterOffset is a required Int.
     */
    fun openReaderAt(activity: Activity,bookId:Long?,chapterId:Long?,chapterOffset:Int)
    fun runOnVisible(owner: LifecycleOwner,storeChange:Int?,task: () -> Unit)
    fun openUrl(activity:Activity,url:String)
    fun reportReadTime(bookId:Long,chapterId: Long, page:String?)
}
