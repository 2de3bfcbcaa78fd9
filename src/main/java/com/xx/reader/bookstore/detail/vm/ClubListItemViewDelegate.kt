/*
 * Binds one club post row, held in a CommonViewHolder, from a ClubListViewModel. bind sets the
 * reply and like counters and the praise icon, then the avatar, user name and reply text. The
 * reply text comes from one of two sources. It is either a JSON list of segments rendered as HTML
 * with clickable anchors and an inline link icon, or plain content with a bold reply-to prefix and
 * image markers. The plain form is trimmed again after layout so the markers stay visible when the
 * last line is ellipsized. Callers get views through the public getters to attach listeners.
 */
package com.xx.reader.bookstore.detail.vm

import android.graphics.Typeface
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.res.ResourcesCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.api.bean.BlueLinkContexModel
import com.xx.reader.api.bean.BlueLinkModel
import com.xx.reader.bookstore.detail.bean.BookDetailClubBean
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWStringUtils
import com.ixlefen.component.imageloader.YWImageLoader

class ClubListItemViewDelegate {

    private val tag = "ClubListItemViewDelegate"

    private fun getAgreeIcon(holder:CommonViewHolder):ImageView = holder.getView(R.id.ivAgree)

    private fun getAgreeCountView(holder:CommonViewHolder):TextView = holder.getView(R.id.tvAgreeCount)

    /**
     * Runs the caller's callback first, then records the click with EventTrackAgent.
     */
    private fun invokeClickListener(listener:()->Unit,view: View){
        listener.invoke()
        EventTrackAgent.onClick(view)
    }

    private fun setOtherView(holder:CommonViewHolder,viewModel: ClubListViewModel){
        val ivAvatar = holder.getView<ImageView>(com.xx.reader.virtualcharacter.R.id.ivAvatar)
        val tvUserName = holder.getView<TextView>(R.id.tvUserName)
        val tvReplyContent = holder.getView<TextView>(R.id.tvReplyContent)
        val urlAvatar = viewModel.user?.avatar
        // A null URL shows the default user icon. A non-null URL, even an empty one, goes to the
        // image loader.
        if(urlAvatar != null){
            YWImageLoader.loadImage(ivAvatar,urlAvatar,YWImageOptionUtil.getInstance().userCenterConfig())
        }else{
            ivAvatar.setImageResource(R.drawable.skin_user_center_default_user_icon)
        }
        // The name is set only when present; otherwise the view keeps whatever text it already
        // had.
        viewModel.user?.name?.let {
            tvUserName.text = it
        }
        viewModel.content?.let { content->
            if(viewModel.contentType == 1){
                val gson = Gson()
                val entity = content
                val type = object :TypeToken<List<BlueLinkModel>>(){}.type
                val model = gson.fromJson<List<BlueLinkModel>>(entity,type)
                val stringBuilder = StringBuilder()
                viewModel.replyToName?.let {
                    // Each value put into the markup is HTML-escaped first.
                    stringBuilder.append("<b>${TextUtils.htmlEncode(it ?: "")}</b> ")
                }
                for(link in model){
                    if(link.type == 1) {
                        stringBuilder.append("<span>${TextUtils.htmlEncode(link.context ?: "")}</span>")
                    }else{
                        val linkModel = gson.fromJson(link.context, BlueLinkContexModel::class.java)
                        // The empty img tag makes Html.fromHtml call the image getter below, which
                        // supplies the link icon in its place.
                        stringBuilder.append("<a href=\"${TextUtils.htmlEncode(linkModel.linkUrl ?: "")}\"><img src=\"\">" + "${TextUtils.htmlEncode(linkModel.linkName ?: "")}</a>")
                        stringBuilder.append("<span> </span>") // space after the link
                    }
                }
                // Side length in pixels of the square link icon, taken from the 16dp dimension
                // resource.
                val factor = YWResUtil.getDimension2(tvReplyContent.context, R.dimen.common_dp_16).toInt()
                tvReplyContent.text = Html.fromHtml(stringBuilder.toString(), createImageGetter@{

                    val imgDrawable = ResourcesCompat.getDrawable(
                        ReaderApplication.getApplicationImp().resources,
                        R.drawable.post_link_icon,null)
                    imgDrawable?.setBounds(0,0,factor,factor)
                    return@createImageGetter imgDrawable
                },null)
                // Without LinkMovementMethod, the anchor spans would render but not respond to
                // taps.
                tvReplyContent.movementMethod = LinkMovementMethod.getInstance()
            }else{
                // Escaped because it goes into HTML. The same escaped string is reused below as
                // the prefix to re-bold after trimming.
                val replyTo = TextUtils.htmlEncode(viewModel.replyToName ?: "")
                if(replyTo.isNullOrBlank()){
                    // With no reply-to name, the raw content is shown without HTML parsing.
                    tvReplyContent.text = content
                }else{
                    val replyToText = "<b>$replyTo</b> "
                    val content = "<span>${TextUtils.htmlEncode(content ?: "")}</span>"
                    tvReplyContent.text = Html.fromHtml("$replyToText$content")
                }
                // One image appends one marker, and any count above one appends exactly two.
                val imageCount = viewModel.imageContents?.size ?: 0
                if(imageCount == 1) tvReplyContent.text = "${tvReplyContent.text}[图片]"
                else if(imageCount > 1) tvReplyContent.text = "${tvReplyContent.text}[图片][图片]"
                // Posted so it runs after the TextView has laid out, when the ellipsis count of
                // its last line is known.
                tvReplyContent.post(Runnable {
                    val tvContent = tvReplyContent
                    val mContent = tvContent.text
                    val layout = tvContent.layout
                    // A missing layout or no ellipsis gives 0, which leaves the text untouched.
                    val ellipsisCount = layout?.getEllipsisCount(tvContent.lineCount - 1) ?: 0
                    if (ellipsisCount > 0 && ellipsisCount < mContent.length ) {
                        val spannableContent = mContent
                        var newContent = ""
                        // Keeps only the visible characters, minus one for the ellipsis. For
                        // example, 60 characters with 10 ellipsized give an end of 49. Removing
                        // the 4-character marker gives 45, so the text becomes the first 45
                        // characters, then "...", then the marker.
                        var end = spannableContent.length - ellipsisCount - 1
                        if(imageCount == 1){
                            end -= 4 //"[图片]"的长度
                            // When the marker alone would not fit (end <= 0), the
                            // system-ellipsized text is kept.
                            if(end > 0){
                                newContent = spannableContent.subSequence(0, end).toString() + "..."+"[图片]"
                                // Rebuilding as a plain string drops the HTML bold, so the first
                                // replyTo.length characters are bolded again when the string
                                // contains the name.
                                if(newContent.contains(replyTo)){
                                    val spannableString = SpannableString(newContent)
                                    spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, replyTo.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    tvContent.text = spannableString
                                }else{
                                    tvContent.text = newContent
                                }
                            }
                        }else if(imageCount > 1){
                            // The same trimming as the single-image case, for the 8-character
                            // double marker.
                            end -= 8 //"[图片][图片]"的长度
                            if(end > 0){
                                newContent = spannableContent.subSequence(0, end).toString() + "..."+"[图片][图片]"
                                if(newContent.contains(replyTo)){
                                    val spannableString = SpannableString(newContent)
                                    spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, replyTo.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    tvContent.text = spannableString
                                }else{
                                    tvContent.text = newContent
                                }
                            }
                        }
                        Logger.i(tag, "ellipsisCount = $ellipsisCount  newContent = ${tvReplyContent.text}", true)
                    }
                })
            }
        }
    }

    /**
     * The reply text may be rewritten once more after layout by the runnable posted in
     * setOtherView.
     */
    fun bind(holder:CommonViewHolder,viewModel: ClubListViewModel){
        setReplyCount(holder,viewModel.replyCount)
        setLikeCount(holder,viewModel.likeCount)
        setAgreeState(holder,viewModel.praised)
        setOtherView(holder,viewModel)
    }
    @LayoutRes
    fun getLayoutRes():Int = R.layout.xx_layout_book_club_list_item

    fun getBgAgreeView(holder:CommonViewHolder):View = holder.getView(R.id.bgAgree)

    fun getAvatarView(holder: CommonViewHolder):ImageView = holder.getView(com.xx.reader.virtualcharacter.R.id.ivAvatar)

    fun getReplyContentView(holder: CommonViewHolder):TextView = holder.getView(R.id.tvReplyContent)

    fun getUserNameView(holder: CommonViewHolder):TextView = holder.getView(R.id.tvUserName)

    /**
     * A null count leaves the text unchanged. Zero or a negative count shows the 点赞 label instead
     * of a number.
     */
    fun setLikeCount(holder:CommonViewHolder,count:Int?){
        getAgreeCountView(holder).apply {
            count?.let {
                if(it > 0){
                    text = "$count"
                }else{
                    text = "点赞"
                }
            }

        }
    }

    fun setOnAgreeClickListener(holder:CommonViewHolder,listener:()->Unit){
        getBgAgreeView(holder).setOnClickListener {
            invokeClickListener(listener,it)
        }
    }

    /**
     * The count view's selected state mirrors the flag alongside the on/off icon, so both change
     * together.
     */
    fun setAgreeState(holder: CommonViewHolder,isAgree:Boolean){
        val agreeCount = getAgreeCountView(holder)
        val agreeIcon = getAgreeIcon(holder)
        if(isAgree){
            agreeIcon.setImageResource(R.drawable.praise_on_icon)
            agreeCount.isSelected = true
        }else{
            agreeCount.isSelected = false
            agreeIcon.setImageResource(R.drawable.praise_off_icon)
        }
    }

    /**
     * Zero or a negative count shows the 回复 label. Unlike setLikeCount, the count here cannot be
     * null.
     */
    fun setReplyCount(holder:CommonViewHolder,count:Int){
        holder.getView<TextView>(R.id.tvCommentCount).apply {
            if(count > 0){
                text = "$count"
            }else{
                text = "回复"
            }
        }
    }
}
