/*
 * Renders a book-comment card for a time-limited event. parseData copies the server JSON into
 * fields, then attachView binds those fields to the cached views of book_comment_detail_event. The
 * status value picks one of two looks. The in-progress look has an action button that opens a
 * reward, recommend or monthly-ticket page, after a login step when the user is signed out. The
 * ended look shows a name-list link that opens the event's web page, and in both looks the
 * explanation text and the question icon open a help-center page, with exposures and clicks
 * reported through RDM.stat and EventTrackAgent.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.appconfig.Debug;
import com.ixlefen.component.rdm.RDM;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookCommentDetailEventCard extends BaseCard {


	/**
	 * Set at the start of attachView from the event listener; the open* helpers read it, so they
	 * only work once attachView has run.
	 */
	private Activity activity;
	/**
	 * Only 1 means in progress; any other value, including a missing key (optInt gives 0), is
	 * shown as ended.
	 */
	private int eventStatus;
	/**
	 * startTime and endTime are in seconds; attachView multiplies them by 1000 before building a
	 * Date.
	 */
	private long startTime;
	private long endTime;
	private String rewardText;
	private String termsText;
	/**
	 * 0, 1 and 2 select reward, recommend and monthly ticket; any other value hides the action
	 * button.
	 */
	private int buttonType;
	private String moreText;
	private long activityId;
	private long bookId;

	public BookCommentDetailEventCard(NativeBasePage nativePage, String type) {
		super(nativePage, type);
	}

	/**
	 * Picks the qid by build type, builds a native help-center URL and runs it through URLCenter;
	 * nothing runs when activity is null, and exceptions are printed rather than thrown.
	 */
	private void openHelpCenter() {
		int qid;
		if (Debug.isDebug()) {
			qid = 1127;
		} else {
			qid = 1312;
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("uniteqqreader://nativepage/helpcenter/detail?qid=");
		stringBuilder.append(qid);
		String url = stringBuilder.toString();
		try {
			if (activity != null && !TextUtils.isEmpty(url)) {
				URLCenter.excuteURL(activity, url,null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The id is appended straight after the base URL, e.g. id 42 gives base + "activityId=42", so
	 * any '?' or '&' separator has to come from the base string.
	 */
	private void openActivityPage(){
		Intent intent = new Intent();
		intent.setClass(activity, WebBrowserForContents.class);
		intent.putExtra("com.xx.reader.WebContent", OldServerUrl.EVENT_DETAIL_URL + "activityId=" + activityId);
		activity.startActivity(intent);
	}

	/**
	 * Builds the client URL from buttonType; the query always carries bid plus the fixed cid 1 and
	 * isFrom 9, e.g. buttonType 1 and bookId 100 give
	 * ".../client/recommend?bid=100&cid=1&isFrom=9".
	 */
	private void openVotePage(){
		StringBuilder uri  = new StringBuilder();
		uri.append("uniteqqreader://nativepage/client/");
		switch (buttonType){
			case 0:
				uri.append("reward");
				break;
			case 1:
				uri.append("recommend");
				break;
			case 2:
				uri.append("monthlyticket");
				break;
			default:
				break;
		}
		uri.append("?bid=").append(bookId).append("&cid=").append(1).append("&isFrom=").append(9);
		try {
			URLCenter.excuteURL(activity,uri.toString(),null);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void attachView() {

		// Must come first, because the colour lookups below call activity.getResources().
		activity = getEvnetListener().getFromActivity();
		TextView tv_state_event = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_state_event);
		ImageView iv_line_event = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_line_event);
		TextView tv_time_event = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_time_event);
		TextView tv_reward_event = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_reward_event);
		TextView tv_name_list_event = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_name_list_event);
		TextView tv_term1_event = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_term1_event);
		TextView tv_term2_event = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_term2_event);
		TextView tv_term3_event = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_term3_event);
		Button btn_reward_event = (Button) ViewHolder.findCachedView(getCardRootView(), R.id.btn_reward_event);
		TextView tv_explain_event = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_explain_event);
		ImageView iv_ques_event = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_ques_event);

		if(eventStatus == 1){
			tv_state_event.setText("进行中");
			tv_state_event.setTextColor(activity.getResources().getColor(com.xx.pay.R.color.common_color_red500));
			iv_line_event.setImageResource(R.color.red_bookcomment_event);
			tv_name_list_event.setVisibility(View.GONE);

			// Shows the button with its label and reports exposure as event_E8 only for the three
			// known button types.
			if(buttonType == 0 || buttonType == 1 || buttonType == 2){
				btn_reward_event.setVisibility(View.VISIBLE);
				switch (buttonType){
					case 0:
						btn_reward_event.setText("立即打赏");
						break;
					case 1:
						btn_reward_event.setText("投推荐票");
						break;
					case 2:
						btn_reward_event.setText("投月票");
						break;
					default:
						break;
				}

				if(activity != null){
					Map<String, String> params = new HashMap<>();
					params.put("origin", Integer.toString(buttonType));
					params.put("event_id", Long.toString(activityId));
					RDM.stat("event_E8", params, activity.getApplicationContext());
				}

			} else {
				btn_reward_event.setVisibility(View.GONE);
			}
			// The listener is attached even when the button is hidden, so it only fires for a
			// visible button.
			btn_reward_event.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// When signed out, the login callback opens the vote page only on result 1,
					// and only a ReaderBaseActivity can start login; in any other activity the
					// click opens nothing.
					if (!LoginManager.isLogin()) {
						ILoginNextTask loginNextTask = new ILoginNextTask() {
							@Override
							public void onNextStep(int result) {
								if (result == 1) {
									openVotePage();
								}
							}
						};
						if (activity instanceof ReaderBaseActivity) {
							((ReaderBaseActivity) activity).mLoginNextTask = loginNextTask;
							((ReaderBaseActivity) activity).startLogin();
						}
					} else {
						openVotePage();
					}

					// The event_E9 click stat is sent on every click, before any login has
					// finished.
					if(activity != null){
						Map<String, String> params = new HashMap<>();
						params.put("origin", Integer.toString(buttonType));
						params.put("event_id", Long.toString(activityId));
						RDM.stat("event_E9", params, activity.getApplicationContext());
					}

					EventTrackAgent.onClick(view);
				}
			});
		} else {
			// Ended look: grey state text, the name-list link shown and the action button hidden.
			tv_state_event.setText("已结束");
			tv_state_event.setTextColor(activity.getResources().getColor(com.xx.pay.R.color.common_color_gray400));
			iv_line_event.setImageResource(R.color.tencent_tls_ui_shadowgray);
			tv_name_list_event.setVisibility(View.VISIBLE);
			btn_reward_event.setVisibility(View.GONE);
			tv_name_list_event.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openActivityPage();
					EventTrackAgent.onClick(view);
				}
			});
		}

		// Both timestamps go from seconds to milliseconds, e.g. startTime 60 becomes new
		// Date(60000), and are formatted in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		tv_time_event.setText(sdf.format(new Date(startTime * 1000L)) + " — " +sdf.format(
				new Date(endTime * 1000L)));
		// An empty reward leaves whatever text the layout already holds.
		if(!TextUtils.isEmpty(rewardText)){
			tv_reward_event.setText(rewardText);
		}

		// "a<br/>b" yields two terms and shows two rows. An empty termsText yields one empty term,
		// not zero, and length 0 happens only when the text is nothing but separators. Terms after
		// the third are dropped.
		String[ ]terms = termsText.split("<br/>");
		if(terms.length == 0){
			tv_term1_event.setVisibility(View.GONE);
			tv_term2_event.setVisibility(View.GONE);
			tv_term3_event.setVisibility(View.GONE);
		} else if(terms.length == 1){
			tv_term1_event.setVisibility(View.VISIBLE);
			tv_term2_event.setVisibility(View.GONE);
			tv_term3_event.setVisibility(View.GONE);
			tv_term1_event.setText(terms[0]);
		} else if(terms.length == 2){
			tv_term1_event.setVisibility(View.VISIBLE);
			tv_term2_event.setVisibility(View.VISIBLE);
			tv_term3_event.setVisibility(View.GONE);
			tv_term1_event.setText(terms[0]);
			tv_term2_event.setText(terms[1]);
		} else {
			tv_term1_event.setVisibility(View.VISIBLE);
			tv_term2_event.setVisibility(View.VISIBLE);
			tv_term3_event.setVisibility(View.VISIBLE);
			tv_term1_event.setText(terms[0]);
			tv_term2_event.setText(terms[1]);
			tv_term3_event.setText(terms[2]);
		}

		//点击解释跳转到帮助中心
		tv_explain_event.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openHelpCenter();
				EventTrackAgent.onClick(view);
			}
		});

		// The question icon goes to the same help-center page as the explanation text.
		iv_ques_event.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openHelpCenter();
				EventTrackAgent.onClick(view);
			}
		});


	}

	@Override
	protected boolean parseData(JSONObject jSONObject) {
		// The opt* getters fall back to 0 or "" for missing keys, so parsing never fails and
		// always returns true.
		eventStatus = jSONObject.optInt("status");
		startTime = jSONObject.optLong("startTime");
		endTime = jSONObject.optLong("endTime");
		rewardText = jSONObject.optString("reward");
		termsText = jSONObject.optString("terms");
		buttonType = jSONObject.optInt("button");
		moreText = jSONObject.optString("more");
		activityId = jSONObject.optLong("aid");
		bookId = jSONObject.optLong("bid");
		return true;
	}
	@Override
	public int getResLayoutId() {
		return R.layout.book_comment_detail_event;
	}
}
