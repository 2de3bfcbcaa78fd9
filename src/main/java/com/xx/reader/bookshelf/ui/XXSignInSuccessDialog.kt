/*
 * Builds a sign-in result dialog from a fixed layout and binds its views once in init; callers
 * then fill it through chained setters, each of which returns the dialog. The optional lines
 * (extend title, sub title, continuing award) are hidden when given null. Otherwise
 * buildHighlightText shows each one as a fixed prefix followed by the caller's text in a highlight
 * colour. The header drawable is chosen from dark mode once, during construction. Close and the
 * "more" link both dismiss the dialog and report the click to EventTrackAgent; the more link first
 * runs its URL through URLCenter.
 */
package com.xx.reader.bookshelf.ui

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialog
import com.xx.reader.bookshelf.impl.R

class XXSignInSuccessDialog(act: Activity) : BaseDialog(){

    private val activity = act
    private var headerImage : ImageView? = null
    private var titleText :TextView? = null
    private var extendTitleText : TextView? = null
    private var subTitleText : TextView? = null
    private var moreText : TextView? = null
    private var closeButton : ImageView? = null
    private var headTitleText : TextView? = null
    private var continueAwardText : TextView? = null

    init {
        // The layout is inflated here, so every findViewById below depends on this call running
        // first.
        initDialog(activity,null,R.layout.xx_sign_in_success_dialog_layout,0,false)
        setEnableNightMask(false)
        headerImage = findViewById(R.id.xx_sign_in_success_dialog_header) as ImageView?
        updateHeaderImage()
        titleText = findViewById(R.id.xx_sign_in_success_dialog_title) as TextView?
        extendTitleText = findViewById(R.id.xx_sign_in_success_dialog_extend_title) as TextView?
        subTitleText = findViewById(R.id.xx_sign_in_success_dialog_sub_title) as TextView?
        moreText = findViewById(R.id.xx_sign_in_success_dialog_more) as TextView?
        closeButton = findViewById(R.id.xx_sign_in_success_dialog_close) as ImageView?
        headTitleText = findViewById(R.id.xx_sign_in_success_head_title) as TextView?
        continueAwardText = findViewById(R.id.xx_sign_in_success_dialog_continue_award) as TextView?


        closeButton?.setOnClickListener {
            onCloseClicked(it)
        }

        // Both an outside tap and the back key dismiss the dialog without going through
        // onCloseClicked, so no click is reported for them.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    private fun onCloseClicked(view : View){
        safeDismiss()
        EventTrackAgent.onClick(view)
    }

    /**
     * Picks the dark or light header drawable from the current NightModeUtil state.
     */
    private fun updateHeaderImage(){
        val headerImageRes = if (NightModeUtil.isDarkMode()){
            R.drawable.xx_sign_in_success_dialog_header_dark
        }else{
            R.drawable.xx_sign_in_success_dialog_header_light
        }
        headerImage?.setImageResource(headerImageRes)
    }

    // Prefix in the surface colour, the appended text highlighted
    private fun buildHighlightText(prefix : String, highlightText : String) : SpannableString{
        // Span ranges are character offsets into the joined string. For example, a 4-character
        // prefix plus a 2-character highlight gives prefix colour over 0..4 and highlight colour
        // over 4..6.
        val spannableString = SpannableString(prefix + highlightText)
        // INCLUSIVE_EXCLUSIVE makes text inserted at the start of a range take that range's
        // colour, while text inserted at its end does not.
        spannableString.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(context.resources,R.color.surface2, null)),0,prefix.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(context.resources,R.color.recharge0, null)),prefix.length,(prefix + highlightText).length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        return spannableString
    }

    /**
     * The dialog is dismissed only if excuteURL returns without throwing; the click is reported in
     * either case.
     */
    private fun openUrlAndDismiss(url : String?,view: View){
        try {
            URLCenter.excuteURL(getActivity(),url)
            safeDismiss()
        }catch (e:Exception){
            e.printStackTrace()
        }
        EventTrackAgent.onClick(view)
    }

    /**
     * Null hides the line. An empty string still shows the line, with only the prefix.
     */
    fun setExtendTitle(text : String?) : XXSignInSuccessDialog{
        if (text != null){
            extendTitleText?.text = buildHighlightText("恭喜获得",text)
            extendTitleText?.visibility = View.VISIBLE
        }else{
            extendTitleText?.visibility = View.GONE
        }

        return this
    }

    /**
     * Replaces any earlier listener on the more text. The url is captured as given, null included,
     * and is read only when the text is tapped.
     */
    fun setMoreAction(url: String?) : XXSignInSuccessDialog{

        moreText?.setOnClickListener {
            openUrlAndDismiss(url,it)
        }
        return this
    }

    fun setSubTitle(text : String?) : XXSignInSuccessDialog{
        if (text!= null){
            subTitleText?.text = buildHighlightText("本周满签额外奖励",text)
            subTitleText?.visibility = View.VISIBLE
        }else{
            subTitleText?.visibility = View.GONE
        }

        return this
    }

    /**
     * Unlike the other setters, null here clears the text but leaves the view visible.
     */
    fun setMainTitle(text : String?) : XXSignInSuccessDialog{
        titleText?.text = text
        return this
    }

    /**
     * True selects the automatic sign-in heading and false the plain one; the layout's own heading
     * text stays until this is called.
     */
    fun setSuccessTitle(success : Boolean) : XXSignInSuccessDialog{
        if (success){
            headTitleText?.text = "自动签到成功"
        }else{
            headTitleText?.text = "签到成功"
        }
        return this
    }


    /**
     * Works like setExtendTitle, only with a different fixed prefix.
     */
    fun setContinueAward(text : String?) : XXSignInSuccessDialog{
        if (text != null){
            continueAwardText?.text = buildHighlightText("连续签到奖励",text)
            continueAwardText?.visibility = View.VISIBLE
        }else{
            continueAwardText?.visibility = View.GONE
        }

        return this
    }



}
