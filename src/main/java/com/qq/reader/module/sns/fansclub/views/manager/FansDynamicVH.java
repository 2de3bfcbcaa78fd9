/*
 * Binds one fan-activity record into a FansProfileView according to its type. Type 2 draws a
 * borderless avatar with the user's name, and when joinState is not negative the avatar gets a tap
 * that asks for login first and then opens the record's actionUrl. Types 1 and 3 go to the profile
 * view's own binding.
 */
package com.qq.reader.module.sns.fansclub.views.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.sns.fansclub.views.FansProfileView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.ReaderApplication;

public class FansDynamicVH extends RecyclerView.ViewHolder {
	public FansDynamicVH(FansProfileView itemView) {
		super(itemView);
	}

	public void bindData(FansDynamicData data) {
		FansProfileView itemView = ((FansProfileView) this.itemView);
		// 这里手动初始化了views
		itemView.initViews();
		if (data.type == 2) {
			// 加入我们样式
			itemView.getUserName().setText(data.user.username);
			UserCircleImageView avatarImg = itemView.getAvatarImg();
			avatarImg.setBorderWidth(0);
			avatarImg.setBorderColor(0);
			// A negative joinState leaves the avatar without a new click handler, which matches
			// the field's rule that such entries cannot be joined.
			if (data.joinState >= 0) {
				StatisticsBinder.bindStatistical(avatarImg, new DefaultItemStat("text", "加入我们"));
				avatarImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Context context = v.getContext();
							Activity activity = context instanceof Activity ? ((Activity) context) : null;
							// Falls back to the top activity when the view's context is not an
							// Activity itself.
							activity = activity == null ? ReaderApplication.getInstance().getTopAct() : activity;
							if (!LoginManager.isLogin()) {
								if (activity instanceof ReaderBaseActivity) {
									((ReaderBaseActivity) activity).setLoginNextTask(new ILoginNextTask() {
										@Override
										public void onNextStep(int detailBit) {
											// After a login that reports 1, the same tap is
											// replayed, so the now logged-in branch opens
											// actionUrl.
											if (detailBit == 1) {
												avatarImg.performClick();
											}
										}
									});
									((ReaderBaseActivity) activity).startLogin();
								}
							} else {
								URLCenter.excuteURL(activity, data.actionUrl);
							}
						} catch (Exception exception) {
							exception.printStackTrace();
						}
						// Tracked for every tap, whichever path ran and even if it threw.
						EventTrackAgent.onClick(v);
					}
				});
			}
		} else if (data.type == 3 || data.type == 1) {
			itemView.bindProfileWithoutCard(data);
		}
	}
}
