/*
 * User-generated content around the reader includes chapter-end summaries and recommendations,
 * interactive comments, role audio, golden-sentence and share cards, paragraph and image comment
 * lists, post praise, book clubs and error feedback. Queries report through CommonCallback or
 * dedicated listener interfaces. Show and open methods take a FragmentManager or Activity and
 * signal closing through dismiss listeners or lambdas. getRoleAudio is a synchronous, nullable
 * lookup by a key and chapter id, while queryRoleAudio answers by book and chapter through a
 * callback.
 */
package com.xx.reader.api.service

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.qq.reader.view.BaseDialogFragment
import com.xx.reader.api.bean.ChapterEndRecommendInfo
import com.xx.reader.api.bean.ChapterOverInfo
import com.xx.reader.api.bean.medialine.MediaTextImageBean
import com.xx.reader.api.bean.role.ChapterRoleAudioInfo
import com.xx.reader.api.bean.role.InteractiveCommentBean
import com.xx.reader.api.bean.role.RoleDocumentBean
import com.xx.reader.api.listener.BookClubListForReadPageListener
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.ParaCommentListDismissListener
import com.xx.reader.api.listener.ParaCommentListListener
import com.xx.reader.api.listener.ParaPostListener
import com.xx.reader.api.listener.PostPraiseListener

interface IUGCService {
    fun queryChapterOver(bookId: Long?, callback: CommonCallback<ChapterOverInfo>?)
    fun queryChapterRecommend(bookId: Long?, callback: CommonCallback<ChapterEndRecommendInfo>?)
    /**
     * Unlike the neighbouring queries, this callback is non-null, so a caller must always supply
     * one.
     */
    fun queryInteractiveComment(bookId: Long?, chapterId: Long?, callback: CommonCallback<InteractiveCommentBean>)
    fun queryRoleAudio(bookId: Long?, chapterId: Long?, callback: CommonCallback<ChapterRoleAudioInfo>?)
    /**
     * postId and postType are Strings here, while praisePost takes them as Ints; deepJump defaults
     * to false.
     */
    fun openPostDetail(
        context: Context,
        postId: String,
        postType: String,
        entry: String?,
        deepJump: Boolean = false
    )
    fun getRoleAudio(key:Long?,chapterId:Long?):ChapterRoleAudioInfo?
    fun showGoldenSentenceDialog(
        activity: FragmentActivity?,
        logo: String?,
        roleName: String?,
        avatar: String?,
        sentence: String?,
        bookId: Long?,
        dialogType: Int,
        style: Int,
        listener: BaseDialogFragment.OnDismissListener? = null,
        audioInfo: RoleDocumentBean.RoleAudio.Audio? = null,
        audioLimit: Int? = null
    )
    /**
     * dismissListener is a required lambda, unlike the optional listener of
     * showGoldenSentenceDialog.
     */
    fun showShareCard(
        bookName: String?,
        chapterName: String?,
        style: Int,
        roleName: String,
        sentence: String,
        startIndex: Int,
        endIndex: Int,
        manager: FragmentManager,
        dismissListener: () -> Unit
    )
    /**
     * chapterId is an Int here, although most members use Long.
     */
    fun openCommentEditor(activity: Activity?, bookId: Long, chapterId: Int, isShow: Boolean)
    fun showParaPost(
        manager: FragmentManager,
        commentId: Int,
        key: String,
        chapterId: Long,
        index: Int,
        title: String,
        paraPostListener: ParaPostListener,
        dismissListener: (() -> Unit)?
    )
    /**
     * enterType defaults to -1 and roleId to 0L, and Kotlin callers get these by omitting them.
     */
    fun openParagraphCommentList(
        manager:FragmentManager,
        key:String,
        chapterId:Long,
        paraIndex: Int,
        dismissListener: ParaCommentListDismissListener?,
        enterType:Int = -1,
        roleId:Long = 0L
    )
    /**
     * Paging values currentPage and pageSize are passed together with enterType and commentId, and
     * results reach the required paraListener.
     */
    fun loadParaComments(
        key:String,
        chapterId: Long,
        currentPage: Int,
        pageSize: Int,
        enterType: Int,
        commentId:Long,
        paraListener: ParaCommentListListener
    )
    fun praisePost(key:String,chapterId:String,postType:Int,postId:Int,actionType:Int,listener: PostPraiseListener)
    /**
     * The defaults mirror openParagraphCommentList, with from set to -1 and postId to 0L.
     */
    fun openImageCommentList(
        manager:FragmentManager,
        bean: MediaTextImageBean,
        key:String,
        chapterId:Long,
        index:Int,
        dismissListener: ParaCommentListDismissListener?,
        from:Int = -1,
        postId:Long = 0L
    )

    fun openBookClubList(bookId:String?,from:Int,listener:BookClubListForReadPageListener)

    /**
     * Error feedback on a marked passage of a chapter: the paragraph's text, the selected text and where the selection
     * starts in the paragraph (the reader's "纠错" action). dismissListener runs when the feedback is done.
     */
    fun showErrorFeedbackDialog(
        author: String?,
        createTime: String?,
        paraIndex: Int,
        paraContent: String,
        selectedContent: String,
        charIndex: Int,
        maxErrorChars: Int,
        manager: FragmentManager,
        dismissListener: () -> Unit
    )
}
