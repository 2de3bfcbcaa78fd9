/*
 * Feed card that shows one image from the first "adList" entry and acts on taps according to that
 * entry's subType. parseData stores the image URL, jump URL, subType and questionnaire status.
 * attachView uses them to load the image, attach the click action and bind exposure statistics.
 * With subType 2, a tap sends a refresh action to the event listener: a user who is not logged in
 * gets it after login succeeds, and a logged-in user gets it at once before the jump URL opens.
 * With subType 1, a tap opens the jump URL directly.
 */
package com.qq.reader.module.feed.card

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.ViewHolder
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage
import com.qq.reader.module.feed.data.impl.FeedBaseCard
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.ixlefen.component.imageloader.YWImageLoader

import org.json.JSONObject

public class FreeRecommendRedEnvelopesCard : FeedBaseCard {
    /**
     * These fields keep their defaults (empty strings and 0) until parseData finds a non-empty
     * adList.
     */
    private var imageUrl: String = ""
    public var jumpUrl: String = ""
        private set
    public var subType: Int = 0
        private set
    private var questionnaireStatus = 0

    /**
     * The image is loaded only when imageUrl is non-empty. The tap action is attached only when
     * jumpUrl is also non-empty, so an empty jump URL leaves the image with no click action.
     */
    public override fun attachView() {
        val imageView: ImageView =
            ViewHolder.findCachedView(cardRootView, R.id.lottie_view) as ImageView;
        if (!TextUtils.isEmpty(imageUrl)) {
            YWImageLoader.displayImageSized(imageView, imageUrl);
            if (!TextUtils.isEmpty(jumpUrl)) {
                imageView.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        val bundle = Bundle()
                        bundle.putString("KEY_ACTION", "action_feed_unlogin_question_refresh")
                        if (subType == 2) {
                            //未登录提交
                            val questionBundle = Bundle()
                            questionBundle.putString("jumpQual", jumpUrl)
                            // For a user who is not logged in, a next task is registered and then
                            // login starts. The bundle is sent only if that task gets the result
                            // 1.
                            if (!isLogin) {
                                val fromActivity = evnetListener.fromActivity as ReaderBaseActivity
                                fromActivity.setLoginNextTask { i ->
                                    if (i == 1) {
                                        questionBundle.putString("KEY_ACTION", "action_feed_unlogin_question_refresh")
                                        if (evnetListener != null) {
                                            evnetListener.doFunction(questionBundle)
                                        }
                                        Logger.d(TAG, "ILoginNextTask.TYPE_SUCCESS")
                                    }
                                }
                                fromActivity.startLogin()
                            } else {
                                //已登录提交
                                questionBundle.putString(
                                    "KEY_ACTION",
                                    "action_feed_login_question_refresh"
                                )
                                // The refresh action is sent before the jump URL opens. If opening
                                // the URL fails, the error is printed.
                                if (evnetListener != null)
                                    evnetListener.doFunction(questionBundle)
                                try {
                                    URLCenter.excuteURL(
                                        evnetListener.fromActivity, jumpUrl
                                    )
                                } catch (exception: java.lang.Exception) {
                                    exception.printStackTrace()
                                }
                            }
                        } else if (subType == 1) {
                            //网赚入口
                            URLCenter.excuteURL(
                                evnetListener.fromActivity,
                                jumpUrl
                            )
                        }
                        // The click is tracked for every subType, including ones that take no
                        // action.
                        EventTrackAgent.onClick(v)
                    }
                })
            }
        }
        // For subType 2, the exposure label depends on questionnaireStatus: 1 gets one label, and
        // any other value gets the other.
        if (subType == 2) {
            if (questionnaireStatus == 1) {
                //已有一个问卷填写过，展示按钮显示查看并继续埋点
                StatisticsBinder.bindStatistical(imageView) { dataSet ->
                    dataSet.put("dt", "text")
                    dataSet.put("did", "去查看")
                }
            } else {
                StatisticsBinder.bindStatistical(imageView) { dataSet ->
                    dataSet.put("dt", "text")
                    dataSet.put("did", "填问卷")
                }
            }
        }
        // For subType 1, the image gets its own label. Other subTypes get no statistics binding.
        if (subType == 1) {
            StatisticsBinder.bindStatistical(imageView) { dataSet ->
                dataSet.put("dt", "text")
                dataSet.put("did", "网赚入口")
            }
        }
    }

    /**
     * All padding is cleared when the page decoration builds a model. The method always returns
     * true.
     */
    public override fun isNeedCustomCardDecoration(): Boolean {
        val decorationModel = bindPage.getDecoration().build()
        if (decorationModel != null) {
            decorationModel.setPaddingBottom(0)
            decorationModel.setPaddingLeft(0)
            decorationModel.setPaddingTop(0)
            decorationModel.setPaddingRight(0)
            setCardDecorationModel(decorationModel)
        }
        return true
    }

    /**
     * A null json returns false. Otherwise it returns true, even when "adList" is missing or
     * empty. Only entry 0 is read, and extra entries are ignored.
     */
    override fun parseData(json: JSONObject?): Boolean {
        if (json == null) {
            return false
        }
        val optJSONArray = json.optJSONArray("adList")
        if (optJSONArray != null && optJSONArray.length() > 0) {
            imageUrl = optJSONArray.optJSONObject(0).optString("imageUrl")
            jumpUrl = optJSONArray.optJSONObject(0).optString("url")
            subType = optJSONArray.optJSONObject(0).optInt("subType")
            questionnaireStatus = optJSONArray.optJSONObject(0).optInt("questionnaireStatus");
        }
        return true
    }

    public constructor(page: NativeBasePage?, type: String?) : super(page, type)

    public override fun getResLayoutId(): Int {
        return R.layout.card_big_lottie
    }
}
