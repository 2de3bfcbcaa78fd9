/*
 * Renders a card with the top three entries of a fan ranking for one book and runs the purchase
 * flow started from its three slot buttons. parseData fills topUsers from the response's
 * page.record array. attachView then creates the message handler, sets button labels and binds
 * each slot. A button click either opens the rank page or sends a challenge request whose price
 * data comes back as a buy dialog. Network callbacks never touch views: they post numbered
 * messages to the weak handler, and handleMessage shows dialogs or toasts or forwards bundles to
 * the event listener. After a purchase, updateRankPosition rewrites topUsers locally and posts
 * message 1004, whose dialog plays a scale animation on the new slot when it is dismissed.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.readertask.protocol.VoteTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.activity.FansRankActivity;
import com.qq.reader.module.sns.fansclub.dialog.FansRankPurSuceedDialog;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansTask;
import com.qq.reader.module.sns.fansclub.item.FansUserInfo;
import com.qq.reader.module.sns.fansclub.item.FansValueInfo;
import com.qq.reader.module.sns.fansclub.manager.FansRankManager;
import com.qq.reader.module.sns.fansclub.task.FansRankPkTask;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.OnNightModeDialogDismissListener;
import com.qq.reader.view.ReaderToast;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card is its own Handler.Callback, so every message posted to the WeakReferenceHandler built
 * in attachView comes back into handleMessage.
 */
public class FansRankTop3Card extends BaseCard
		implements Handler.Callback
{

	/**
	 * currentUser is kept by reference, and applyPurchasedRank and containsCurrentUser change it
	 * in place; sourceType 9 makes refreshButtons hide every slot button.
	 */
	public FansRankTop3Card(NativeBasePage nativeBasePage, String common, long bookId, String from, FansUserInfo fansUserInfo, int sourceType) {
		super(nativeBasePage, common);
		this.currentUser = fansUserInfo;
		this.targetId = bookId;
		this.pageSource = from;
		this.sourceType = sourceType;
	}

	/**
	 * Parallel view-id tables indexed by slot: index 0 is rank 1, index 1 is rank 2 and index 2 is
	 * rank 3. bindTopUsers, refreshButtons and playRankAnimation all depend on this order.
	 */
	private final static int[] userIconIds = {R.id.img_user_icon_1, R.id.img_user_icon_2, R.id.img_user_icon_3};
	private final static int[] nameTextIds = {R.id.tv_name_1, R.id.tv_name_2, R.id.tv_name_3};
	private final static int[] pkButtonIds = {R.id.btn_pk_rank1, R.id.btn_pk_rank2, R.id.btn_pk_rank3};
	private final static int[] rankIconIds = {R.id.img_user_rank_icon_1, R.id.img_user_rank_icon_2, R.id.img_user_rank_icon_3};
	private final static int[] amountTextIds = {R.id.tv_amount_1, R.id.tv_amount_2, R.id.tv_amount_3};

	/**
	 * Set by parseData when the response has more than three records; it toggles the bottom
	 * divider in attachView.
	 */
	private boolean hasMore = false;
	/**
	 * Holds at most three entries after parseData, though updateRankPosition can briefly hold four
	 * before trimming. It is null until parseData runs, so attachView and refreshButtons need
	 * parseData to have run first.
	 */
	private CopyOnWriteArrayList<FansUserInfo> topUsers;
	private String pageSource;
	/**
	 * Starts as an empty instance so that message 1002 can read a ranking even if no user tag was
	 * picked.
	 */
	private FansUserInfo selectedUser = new FansUserInfo();// Pk选中的用户
	/**
	 * Replaced on each code-0 challenge response, then read by the buy dialog, the success dialog
	 * and applyPurchasedRank.
	 */
	private FansValueInfo valueInfo = new FansValueInfo();
	private long targetId;
	private int sourceType = 0;
	/**
	 * Created in attachView; every network callback checks it for null, so results that arrive
	 * before the first attachView are dropped.
	 */
	private WeakReferenceHandler handler;

	/**
	 * Index 0 routes a click to handlePkRequest and index 1 to handleVoteRequest;
	 * onRankButtonClick and the stats in bindTopUsers compare the button text against these.
	 */
	private static final String[] buttonLabels = {"踢榜","上榜"};

	/**
	 * Indexed by ranking minus one in getRankSuffix.
	 */
	private static final String[] rankSuffixes = {",直升榜首",",直升榜眼",",直升探花"};

	private FansUserInfo currentUser;// 当前登录用户

	// 上榜或踢榜
	private AlertDialog showBuyDialog(final Object tag) {
		// A dialog is built only from a FansValueInfo tag (as posted with message 1001) and a live
		// host activity; otherwise null is returned, and handleMessage treats null as nothing to
		// show.
		if (tag == null || !(tag instanceof FansValueInfo) || getEvnetListener() == null || getEvnetListener().getFromActivity() == null)
			return null;
		final FansValueInfo priceInfo = (FansValueInfo) tag;

		final AlertDialog alertDialog = new AlertDialog.Builder(getEvnetListener().getFromActivity()).create();
		try
		{
			View content = LayoutInflater.from(getEvnetListener().getFromActivity()).inflate(R.layout.fansvalue_buy_view, null);
			TextView goldCount = (TextView) content.findViewById(R.id.fans_rank_pk_dialog_nend_price);
			goldCount.setText(priceInfo.getPrice() + "");
			TextView balanceText = (TextView) content.findViewById(R.id.fans_rank_pk_dialog_balance);
			balanceText.setText(priceInfo.getBalance() + "书币");
			TextView numText = (TextView) content.findViewById(R.id.fans_rank_pk_dialog_num);
			TextView dialogTipsText = (TextView) content.findViewById(R.id.fans_rank_pk_dialog_tip);
			// 提示文字
			dialogTipsText.setText(priceInfo.getTips());
			numText.setText(priceInfo.getNum() + "");
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.setView(content);

			String suffix = "";
			// The title suffix follows the challenged user's ranking, e.g. ranking 2 picks
			// rankSuffixes[1]; rankings outside 1..3 add nothing.
			if (selectedUser != null) {
                suffix = getRankSuffix(selectedUser.getRanking());
            }
			alertDialog.setTitle(ReaderApplication.getApplicationImp().getString(R.string.fans_rank_pk_dialog_title) + suffix);
			// A non-negative balance below the price turns the confirm button into a recharge for
			// the full price, while a negative balance falls through to the buy branch. Example:
			// balance 50 with price 100 goes to recharge, and balance -1 goes to buy.
			if (priceInfo.getBalance() >=0 && priceInfo.getBalance() < priceInfo.getPrice()) // 账户余额不足
			{
				alertDialog.setPositiveButton(R.string.alert_dialog_buy_balance_insufficient, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,int i) {
						if (alertDialog != null)
							alertDialog.dismiss();
						// 直接跳充值
						startRecharge(priceInfo.getPrice());
						EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
					}
				});
				alertDialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_orange_button);
			} else // 立即购买
			{
				alertDialog.setPositiveButton(R.string.alert_dialog_buy_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,int i) {
						if (alertDialog != null)
							alertDialog.dismiss();
						// Confirming spends the quoted price through sendVote, whose outcome
						// returns as message 1002 or 1003.
						sendVote(priceInfo);
						RDM.stat("event_Z296", null, ReaderApplication.getApplicationImp());
						EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
					}
				});
				alertDialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (alertDialog != null)
							alertDialog.dismiss();
						EventTrackAgent.trackDialogButtonClick(dialogInterface, which);
					}
				});
			}
			// These backgrounds are applied after either branch, so the recharge branch also gets
			// the orange positive style.
			alertDialog.setButtonBackground(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_orange_button);
			alertDialog.setButtonBackground(DialogInterface.BUTTON_NEGATIVE, com.xx.pay.R.drawable.selector_white_button);
		}catch (Exception e) {
			Logger.e("Error",e.getMessage());
			return null;
		}
		return alertDialog;
	}

	// Pk 踢榜
	private void handlePkRequest(Object tag) {
		// On the logged-in path the request goes ahead only when the button carries a tag; empty
		// slots have a null tag and do nothing here.
		if (LoginManager.isLogin()) {// 判断是否登录
			if(YoungerModeUtil.isYoungerModeOn()){// 青少年模式禁止此功能
				ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),"青少年模式禁止此功能",Toast.LENGTH_SHORT).show();
				return;
			}
			if (tag != null) {
				// A tag that is not a FansUserInfo leaves a fresh empty selectedUser, and
				// requestPkTask then sends that instance's uid.
				selectedUser = new FansUserInfo();
				if (tag instanceof FansUserInfo) {
					selectedUser = (FansUserInfo) tag;
                }
				// 请求踢榜所需数据
				requestPkTask();
				return;
			}
			return;
		}

		// When not logged in, login is started, and step 1 reloads every tab instead of resuming
		// the challenge.
		ILoginNextTask nextTask = new ILoginNextTask() {
			@Override
			public void onNextStep(int stepId) {
				if (stepId == 1) {// 登录成功，重新请求榜单数据，刷新
					refreshAllTabs();
                }

			}
		};
		// Only a ReaderBaseActivity host can start the login; with any other host the click has no
		// effect.
		Activity activity = getEvnetListener().getFromActivity();
		if (activity instanceof ReaderBaseActivity) {
			((ReaderBaseActivity) activity).setLoginNextTask(nextTask);
			((ReaderBaseActivity) activity).startLogin();
		}

	}

	// 上榜
	private void handleVoteRequest() {


		// 判断是否登录
		if (LoginManager.isLogin()) {
			// Logged-in users go straight to the rank page at tab index 0; this path makes no
			// network request from the card.
			jumpToDefaultRankPage();
		}else
		{
			ILoginNextTask nextTask = new ILoginNextTask() {
				@Override
				public void onNextStep(int stepId) {
					if (stepId == 1) {// 登录成功，重新请求榜单数据，刷新
						refreshAllTabs();
					}
				}
			};
			Activity activity = getEvnetListener().getFromActivity();
			if (activity instanceof ReaderBaseActivity) {
				((ReaderBaseActivity) activity).setLoginNextTask(nextTask);
				((ReaderBaseActivity) activity).startLogin();
			}

		}
	}

	/**
	 * 根据按钮文字处理踢榜或上榜
	 * */
	private void onRankButtonClick(View v) {
		// Dispatch is by visible label, so refreshButtons must have set the text first; a button
		// showing neither label does nothing.
		String btnName = ((Button) v).getText().toString();
		if (btnName.equals(buttonLabels[0])) {
			handlePkRequest(((Button) v).getTag());
			RDM.stat("event_Z289", null, ReaderApplication.getApplicationImp());
		}else if (((Button) v).getText().toString().equals(buttonLabels[1])) {
			handleVoteRequest();
			RDM.stat("event_Z291", null, ReaderApplication.getApplicationImp());
		}
	}

	private void sendVote(final FansValueInfo value) {


		// Any received response posts 1002 whatever its body holds; only a connection error posts
		// 1003.
		VoteTask voteTask = new VoteTask(0 , targetId, -1, value.getPrice(),
				new ReaderJSONNetTaskListener()
				{
					@Override
					public void onConnectionError(ReaderProtocolTask task, Exception exception) {
						if (handler != null) {
							Message message = handler.obtainMessage(1003);
							handler.sendMessage(message);
                        }
					}

					@Override
					public void onConnectionRecieveData(ReaderProtocolTask task, String jsonStr, long sequence) {
							if (handler != null) {
								Message message = handler.obtainMessage(1002);
								handler.sendMessage(message);
                            }
					}
				});

		ReaderTaskHandler.getInstance().addTask(voteTask);
	}

	// 上榜 跳转页面
	private void jumpToDefaultRankPage()
	{
		jumpToRankPage(0, targetId);
	}

	private String getRankSuffix(int rankingSource) {
		// Maps ranking 1..3 to suffix index 0..2, e.g. ranking 3 gives rankSuffixes[2], while 0 or
		// 4 gives an empty string.
		int ranking = rankingSource - 1;// 排名从1开始

		if (ranking >= 0 && ranking < rankSuffixes.length) {
            return rankSuffixes[ranking];
        } else {
            return "";
        }
	}

	/**
	 * 构造提示Dialog
	 * */
	private AlertDialog buildNoSupportDialog() {
		// Without a host activity no dialog is built and null is returned.
		if(getEvnetListener() == null || getEvnetListener().getFromActivity() == null)
			return null;

		return new AlertDialog.Builder(getEvnetListener().getFromActivity())
				.setTitle(ReaderApplication.getApplicationImp().getString(R.string.fans_rank_nosupport_dialog_title))
				.setMessage(ReaderApplication.getApplicationImp().getString(R.string.fans_rank_nosupport_dialog_content))
				.setPositiveButton(ReaderApplication.getApplicationImp().getString(R.string.fans_rank_nosupport_dialog_positive), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (dialogInterface != null) {
							dialogInterface.dismiss();
							Activity activity = getEvnetListener().getFromActivity();
							// The positive choice opens the fans task page for this book, scrolled
							// to the daily task section.
							if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(targetId + ""))
							{
								JumpActivityUtil.goFansTaskPage(activity, targetId, sourceType, NativeFragmentOfFansTask.SCROLL_DAY_TASK,null);
							}
						}
						EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
					}
				}).setNegativeButton(ReaderApplication.getApplicationImp().getResources().getString(com.xx.pay.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (dialogInterface != null)
							dialogInterface.dismiss();
						EventTrackAgent.trackDialogButtonClick(dialogInterface, which);
					}
				}).create();
	}

	/**
	 * 请求挑战
	 * */
	private void requestPkTask()
	{
		// The uid sent is 0 when selectedUser is null.
		long targetUserId = 0;
		if (selectedUser != null)
			targetUserId = selectedUser.getUid();
		// 请求挑战
		FansRankPkTask task = new FansRankPkTask(targetId, targetUserId,pageSource,
				new ReaderJSONNetTaskListener() {
					@Override
					public void onConnectionError(ReaderProtocolTask task, Exception exception) {
						if (handler != null) {
							Message message = handler.obtainMessage(10004);
							handler.sendMessage(message);
                        }
					}

					@Override
					public void onConnectionRecieveData(ReaderProtocolTask task, String jsonStr, long sequence) {
						try {
							JSONObject object = new JSONObject(jsonStr);
							// The response code picks the message: 0 parses the price data into
							// valueInfo and posts 1001 with it, -4 posts 1005 and -3 posts 1006.
							// Any other code, a connection error or unparsable JSON posts 10004.
							int code = object.optInt("code");

							if (code == 0) {
								valueInfo = new FansValueInfo();
								valueInfo.parseData(object);
								if (handler != null) {
									Message message = handler.obtainMessage(1001);
									message.obj = valueInfo;
									handler.sendMessage(message);
								}
							}else if (code == -4)
							{
								if (handler != null) {
									Message message = handler.obtainMessage(1005);
									handler.sendMessage(message);
                                }
							}else if (code == -3) {
								if (handler != null) {
									Message message = handler.obtainMessage(1006);
									handler.sendMessage(message);
                                }
							}
							else {
								if (handler != null) {
									Message message = handler.obtainMessage(10004);
									handler.sendMessage(message);
                                }
							}
						} catch (JSONException e) {
							if (handler != null) {
								Message message = handler.obtainMessage(10004);
								handler.sendMessage(message);
                            }
						}
					}
				});
		task.setFailedType(0);

		ReaderTaskHandler.getInstance().addTask(task);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// All UI work for the network callbacks happens here, on the handler's thread. It always
		// returns true, so every message counts as handled, unknown codes included.
		switch (msg.what) {
			case 1001: // 请求达到支付条件的数据包
				AlertDialog alertDialog = showBuyDialog(msg.obj);
				// The stat is logged only when a dialog was actually built and shown.
				if (alertDialog != null && !alertDialog.isShowing()) {
					alertDialog.show();
					RDM.stat("event_Z295", null, ReaderApplication.getApplicationImp());
				}
				break;
			case 1002: {// 投票成功
				// Only a challenged user ranked 1..3 sends pk_pos to the host, e.g. ranking 2
				// sends pk_pos 2; any other ranking sends nothing.
				int selectedPos = selectedUser.getRanking();
				// 通知页面Pk位置
				if (selectedPos > 0 && selectedPos <= 3) {
					Bundle bundle = new Bundle();
					bundle.putInt("pk_pos", selectedUser.getRanking());
					if (getEvnetListener() != null) {
						getEvnetListener().doFunction(bundle);
					}
				}
				break;
			}
			case 1003: {// 投票失败
				ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available), Toast.LENGTH_SHORT).show();
				break;
			}
			case 1004: {//  踢榜 、上榜成功弹出恭贺弹框
				if (getEvnetListener() == null || getEvnetListener().getFromActivity() == null)
					return true;
				// arg1 carries the position set by updateRankPosition, and dismissing the dialog
				// plays that slot's animation.
				final int posIndex = msg.arg1;
				final FansRankPurSuceedDialog successDialog = new FansRankPurSuceedDialog(getEvnetListener().getFromActivity());
				if (!successDialog.isShowing()) {
					// Binds currentUser and valueInfo as updateRankPosition left them, which
					// includes any rank and points applied by applyPurchasedRank.
					successDialog.bindData(currentUser, valueInfo);
					successDialog.setOnDismissListener(new OnNightModeDialogDismissListener() {
						@Override
						public NightModeUtil getNightModeUtil() {
							return successDialog.getNightModeUtil();
						}

						@Override
						public void onDismiss(DialogInterface dialog) {
							super.onDismiss(dialog);
							playRankAnimation(posIndex);
						}
					});
					successDialog.show();
				}
				//自动关闭
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (successDialog != null && successDialog.isShowing())
								successDialog.dismiss();
						} catch (Exception e) {
						}
					}
				}, 3 * 1000);
				RDM.stat("event_Z297", null, ReaderApplication.getApplicationImp());
				break;
			}
			case 1005: {// 不支持时弹出提示
				// Reached for response code -4 from requestPkTask.
				AlertDialog noSupportDialog = buildNoSupportDialog();
				if (noSupportDialog != null && !noSupportDialog.isShowing())
					noSupportDialog.show();
				break;
			}
			// Response code -3: shows a toast, then asks the host to refresh only the current tab.
			case 1006: {
				ReaderToast.makeTextWithMessage(
						ReaderApplication.getApplicationImp(),
						ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available),
						Toast.LENGTH_SHORT).show();
				if (getEvnetListener() != null) {  // 告诉activity，让当前tab刷新
					Bundle bundle = new Bundle();
					bundle.putBoolean("refresh_current_tab", true);
					getEvnetListener().doFunction(bundle);
				}
				break;
			}
			// The general failure message for requestPkTask.
			case 10004: {
				ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available), Toast.LENGTH_SHORT).show();
				break;
			}
			case 1232:
				HashMap<String,String> map =  new HashMap<>();
				map.put("origin","6");
				RDM.stat("event_Z292", map, ReaderApplication.getApplicationImp());
				break;
		}
		return true;
	}

	@Override
	protected boolean parseData(JSONObject object) throws Exception
	{
		// The list is reset before the page check, so a response without page leaves an empty list
		// and returns false.
		topUsers = new CopyOnWriteArrayList<FansUserInfo>();
		JSONObject pageJs = object.optJSONObject("page");
		if (pageJs == null) {
            return false;
        }
		JSONArray recordList = pageJs.optJSONArray("record");
		if (recordList != null && recordList.length() > 0) {
			// Keeps only the first three records, e.g. five records give three users with hasMore
			// true, and exactly three give hasMore false. A missing or empty array leaves hasMore
			// unchanged.
			for (int i = 0; i < recordList.length() && i < 3; i++)
			{
				JSONObject recordJs = recordList.optJSONObject(i);
				FansUserInfo top = new FansUserInfo();
				top.parseData(recordJs);
				
				topUsers.add(top);
			}
			this.hasMore = recordList.length() > 3;
		}
		return true;
	}
	
	@Override
	public int getResLayoutId()
	{
		return R.layout.fans_rank_top3_layout;
	}
	
	@Override
	public void attachView()
	{
		// The handler is created once and reused across rebinds, so messages posted earlier still
		// reach this card.
		if(handler == null)
			handler = new WeakReferenceHandler(this);

		ViewHolder.findCachedView(getCardRootView(), R.id.view_bottom_divider).setVisibility(hasMore ? View.VISIBLE : View.GONE);
		// refreshButtons must run before bindTopUsers because the stats in bindTopUsers read the
		// labels it sets.
		refreshButtons(); 
		bindTopUsers();
	}

	private void bindTopUsers() {

		// Loops over all three slots even when fewer users exist, so each empty slot gets the
		// placeholder name and a null tag.
		for (int i = 0; i < userIconIds.length; i++) {

			ImageView userIcon = (ImageView) ViewHolder.findCachedView(getCardRootView(), userIconIds[i]);
			TextView userNameText = (TextView) ViewHolder.findCachedView(getCardRootView(), nameTextIds[i]);
			TextView amountText = (TextView) ViewHolder.findCachedView(getCardRootView(), amountTextIds[i]);
			Button pkButton = (Button) ViewHolder.findCachedView(getCardRootView(), pkButtonIds[i]);
			pkButton.setOnClickListener(new INoDoubleOnClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					onRankButtonClick(v);
				}
			});
			if(i < topUsers.size())// 有榜数据（用户）
			{
				final FansUserInfo user = topUsers.get(i);
				if(user != null)
				{
					userNameText.setText(user.getNick());
					// The tag carries the user to handlePkRequest, which copies it into
					// selectedUser.
					pkButton.setTag(user);
					if(user.getNum() != 0)
						amountText.setText(FansRankManager.buildRedSpannable(getEvnetListener().getFromActivity(), "", user.getNum() + "", "活跃点"));
					else
						amountText.setText(FansRankManager.buildRedSpannable(getEvnetListener().getFromActivity(), "", 0 + "", "活跃点"));

					YWImageLoader.displayImageWithConfig(userIcon,user.getIcon(), YWImageOptionUtil.getInstance().userIconRoundCachedConfig());
					// isManito is read during the bind and captured for the avatar click, which
					// opens that user's home page.
					final boolean isManito = user.getIsManito() == 1;
					userIcon.setOnClickListener(new INoDoubleOnClickListener() {
						@Override
						public void onNoDoubleClick(View view) {
							JumpActivityUtil.goUserHomePage(getEvnetListener().getFromActivity(),isManito,user.getUid()+"",user.getAuthorId()+"",
									user.getIcon(),user.getNick());
						}
					});
				}
			}else// 无榜数据，榜位空缺
			{
				// With a null tag, a click on this slot's index-0 label does nothing in
				// handlePkRequest.
				userNameText.setText("虚位以待");
				pkButton.setTag(null);
			}
/***************************打点逻辑**********************************/
			String btnName = pkButton.getText().toString();
			if (btnName.equals(buttonLabels[0])) {
				RDM.stat("event_Z288", null, ReaderApplication.getApplicationImp());
			}else if (pkButton.getText().toString().equals(buttonLabels[1])) {
				RDM.stat("event_Z290", null, ReaderApplication.getApplicationImp());
			}
/***********************************************************************/
		}
	}

	private void playRankAnimation(int pos)
	{
		// Positions above three return early, and zero or negative positions match neither branch,
		// so nothing plays.
		if(pos > rankIconIds.length)
			return;
		if(pos == 2 || pos == 3)// 探花 榜眼都是单独的排位成功动画
		{
			// pos maps to rankIconIds[pos - 1], e.g. pos 3 animates the third rank icon.
			ImageView tempImageView = (ImageView) ViewHolder.findCachedView(getCardRootView(), rankIconIds[pos - 1]);
			ObjectAnimator anim = createScaleAnimator(tempImageView);
			// Repeat count 3 plays the 600 ms pulse four times, about 2400 ms in all.
			anim.setRepeatCount(3);
			anim.start();
		}
		else if(pos == 1)
		{
			ImageView tempIcon = (ImageView) ViewHolder.findCachedView(getCardRootView(), rankIconIds[pos - 1]);
			ImageView tempIconBg = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.img_user_icon_shine_bg_1);
			ObjectAnimator anim1 = createScaleAnimator(tempIcon);
			ObjectAnimator anim2 = createScaleAnimator(tempIconBg);
			anim1.setRepeatCount(3);
			anim2.setRepeatCount(3);
			// First place pulses its rank icon and the shine background together.
			AnimatorSet set = new AnimatorSet();
			set.playTogether(anim1, anim2);
			set.start();
		}
	}

	// 更新当前用户自己的榜位
	private void applyPurchasedRank(int pos)
	{
		// Called only from updateRankPosition. It adds the points from the last challenge response
		// to the user's total, e.g. 120 plus 30 gives 130.
		currentUser.setRanking(pos);
		currentUser.setEligible(true); // 更新主榜上用户的能否踢榜资格
		if (valueInfo != null)
			currentUser.setNum(currentUser.getNum() + valueInfo.getNum());//活跃积分
	}

	/**
	 * Starts a recharge for the given amount; the empty IPayResult is handed over only when the
	 * host is a FansRankActivity.
	 */
	public void startRecharge(int price) {
		IPayResult mIPayResult = new IPayResult() {};

		JSPay jsPay = new JSPay(getEvnetListener().getFromActivity());
		jsPay.startCharge(getEvnetListener().getFromActivity(), price, "", "0");
		if (getEvnetListener().getFromActivity() != null
				&& getEvnetListener().getFromActivity() instanceof FansRankActivity) {
			((FansRankActivity) getEvnetListener().getFromActivity()).setIPayResult(mIPayResult);
		}
	}

	// 基础动画动效实现
	public ObjectAnimator createScaleAnimator(View v) {
		// The keyframes shrink the view to 20% at 40% of the run and restore it by 80%. Over 600
		// ms that is 240 ms down, 240 ms back and 120 ms held at full size. X and Y share one
		// curve, so the view keeps its proportions.
		PropertyValuesHolder holder1 = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
				Keyframe.ofFloat(0, 1),
				Keyframe.ofFloat(0.4f, 0.2f),
				Keyframe.ofFloat(0.8f, 1.0f),
				Keyframe.ofFloat(1, 1));

		PropertyValuesHolder holder2 = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
				Keyframe.ofFloat(0, 1),
				Keyframe.ofFloat(0.4f, 0.2f),
				Keyframe.ofFloat(0.8f, 1.0f),
				Keyframe.ofFloat(1, 1));

		return ObjectAnimator.ofPropertyValuesHolder(v, holder1, holder2).setDuration(
				600);
	}

	/**
	 * Returns 0 before parseData has created the list.
	 */
	public int getTopUserCount() {
		return topUsers != null ? topUsers.size() : 0;
	}

	public WeakReferenceHandler getHandler()
	{
		return handler;
	}

	/**
	 * Matches by uid, and when a match is found it also marks currentUser eligible, so
	 * refreshButtons then gives that user only the index-0 action. topUsers must be non-null.
	 */
	public boolean containsCurrentUser() {
		for (FansUserInfo userInfo : topUsers) {
			if (userInfo.getUid() == currentUser.getUid()) {
				currentUser.setEligible(true); // 更新主榜上用户的能否踢榜资格
				return true;
			}
		}
		return false;
	}

	//修改主榜ui上用户position
	public void updateRankPosition(final int position, IRecommposeDataListener refreshListener) {//购买成功后的操作
		// Rewrites topUsers locally after a purchase so the card shows the bought 1-based position
		// without a reload, then posts 1004 for the success dialog.
		try {
			//购买成功更新榜单
			if(topUsers != null && topUsers.size() > 0) {
				// If the current user is already in the top three, only upward moves are applied:
				// the user's own index is overwritten, the users passed move down one rank, and
				// the list is then sorted by FansUserInfo's natural ordering.
				if (containsCurrentUser()) {//当前用户仍是前三
					if (topUsers.size() == 2) {   //上 2
						// E.g. [A(1), me(2)] with position 1 becomes A ranked 2 and me ranked 1,
						// in stored order [A, me] until the sort.
						if (position == 1 && currentUser.getRanking() == 2) {//直升榜首
							applyPurchasedRank(position);
							topUsers.set(1, currentUser);
							if(topUsers.get(0) != null)
								topUsers.get(0).setRanking(2);
						}
					} else if (topUsers.size() == 3) {
						//上 3
						if (currentUser.getRanking() == 3) {//踢探花 直升榜首 或者榜眼
							// E.g. [A(1), B(2), me(3)] with position 1 moves A to 2, B to 3 and me
							// to 1; with position 2 only B moves, to 3.
							if (position == 1) {//踢榜首
								applyPurchasedRank(position);
								topUsers.set(2, currentUser);
								if(topUsers.get(0) != null)
									topUsers.get(0).setRanking(2);
								if(topUsers.get(1) != null)
									topUsers.get(1).setRanking(3);
							} else if (position == 2) {
								applyPurchasedRank(position);
								topUsers.set(2, currentUser);
								if(topUsers.get(1) != null)
									topUsers.get(1).setRanking(3);
							}
						}else if (currentUser.getRanking() == 2) {//踢榜眼 直升榜首
							if (position == 1) {//踢榜首
								applyPurchasedRank(position);
								topUsers.set(1, currentUser);
								if(topUsers.get(0) != null)
									topUsers.get(0).setRanking(2);
							}
						}
					}
					Collections.sort(topUsers);
				}else {//原先榜单里无当前用户
					// For a newcomer, every entry from the target slot down moves one rank lower,
					// then the current user is inserted at index position - 1.
					if (position == 1) {//踢榜首
						if(topUsers.size() == 1)//原先是1位置 原来用户变2
						{
							if(topUsers.get(0) != null)
								topUsers.get(0).setRanking(2);
						}else if(topUsers.size() == 2)//原先是2位置 原来用户变2  3
						{
							if(topUsers.get(0) != null)
								topUsers.get(0).setRanking(2);
							if(topUsers.get(1) != null)
								topUsers.get(1).setRanking(3);
						}else if(topUsers.size() == 3)//原先是3位置 原来用户变2  3  4
						{
							if(topUsers.get(0) != null)
								topUsers.get(0).setRanking(2);
							if(topUsers.get(1) != null)
								topUsers.get(1).setRanking(3);
							if(topUsers.get(2) != null)
								topUsers.get(2).setRanking(4);
						}
						topUsers.add(position - 1, currentUser);
						applyPurchasedRank(position);
					} else if (position == 2) {
						// E.g. [A, B, C] with position 2 gives B rank 3 and C rank 4, and the
						// insert yields [A, me, B, C].
						if(topUsers.size() == 2)//原先是2位置 原来用户变2  3
						{
							if(topUsers.get(1) != null)
								topUsers.get(1).setRanking(3);
						}else if(topUsers.size() == 3)//原先是3位置 原来用户变2  3  4
						{

							if(topUsers.get(1) != null)
								topUsers.get(1).setRanking(3);
							if(topUsers.get(2) != null)
								topUsers.get(2).setRanking(4);
						}
						topUsers.add(position - 1, currentUser);
						applyPurchasedRank(position);
					} else if (position == 3) {
						if(topUsers.size() == 3)//原先是3位置 原来用户变3  4
						{
							if(topUsers.get(2) != null)
								topUsers.get(2).setRanking(4);
						}

						topUsers.add(position - 1, currentUser);
						applyPurchasedRank(position);
					}
					// Inserting into a full list leaves four entries, so the last one, now ranked
					// 4, is dropped and the listener is told through onLastRemoved.
					if(topUsers.size() > 3) //大于前3则removeLast删掉第三名
					{
						topUsers.remove(topUsers.size()-1);
						refreshListener.onLastRemoved();
					}
				}
				// Posted whenever the list was non-empty, even if no branch changed it; an empty
				// list skips both the rewrite and the success dialog.
				if (handler != null) {
					Message msg = handler.obtainMessage(1004);
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		}catch(Exception e)
		{
			// Any exception, such as an out-of-range insert or set, reports onRecomposeFailed and
			// no success message is posted.
			refreshListener.onRecomposeFailed();
		}
	}

	public void refreshButtons() {
		// Does nothing until the card's view exists.
		if (getCardRootView() == null) {
            return;
        }
		Button kickButton1 = (Button) ViewHolder.findCachedView(getCardRootView(), pkButtonIds[0]);
		Button kickButton2 = (Button) ViewHolder.findCachedView(getCardRootView(), pkButtonIds[1]);
		Button kickButton3 = (Button) ViewHolder.findCachedView(getCardRootView(), pkButtonIds[2]);

		// sourceType为9时隐藏“踢榜”和“上榜”按钮
		if(sourceType==9){
			kickButton1.setVisibility(View.GONE);
			kickButton2.setVisibility(View.GONE);
			kickButton3.setVisibility(View.GONE);
			return;
		}

		// Eligible users see only the index-0 label and can target only slots above their own.
		if (currentUser.isEligible())// 踢榜功能的前提是该登录用户有资格踢榜
		{
			kickButton1.setText(buttonLabels[0]);
			kickButton2.setText(buttonLabels[0]);
			kickButton3.setText(buttonLabels[0]);
			if (topUsers.size() >= 3) {
				// findRankIndex returns 1, 2 or 4 for slots one to three and -1 when the user is
				// absent. E.g. in third place (4) the first two buttons are enabled and the third
				// is not; in first place (1) none are.
				int idxRank = findRankIndex(topUsers, currentUser);
				kickButton1.setEnabled(idxRank != 1);// 踢榜按钮
				kickButton2.setEnabled(idxRank == 4 || idxRank == -1);// 踢榜按钮
				kickButton3.setEnabled(idxRank == -1);// 踢榜按钮
			} else {
				int idxRank = findRankIndex(topUsers, currentUser);
				// With fewer than three entries, only a current user in second place can target
				// the first slot.
				kickButton1.setEnabled(idxRank == 2 && topUsers.size() != 1);
				kickButton2.setEnabled(false);
				kickButton3.setEnabled(false);
			}

		} else {
			// Ineligible users get every button enabled, and with under three entries the empty
			// slots show the index-1 label. E.g. one entry gives labels 0, 1, 1; no entries give
			// label 1 on all three; two entries give 0, 0, 1.
			kickButton1.setEnabled(true);
			kickButton2.setEnabled(true);
			kickButton3.setEnabled(true);
			if (topUsers.size() < 3) {
				boolean twoBtn = topUsers.size() == 0;// 上榜按钮
				kickButton1.setText(twoBtn ? buttonLabels[1] : buttonLabels[0]);
				kickButton2.setText(topUsers.size() == 0 || topUsers.size() == 1 ? buttonLabels[1] : buttonLabels[0]);// 上榜按钮
				kickButton3.setText(buttonLabels[1]);
			} else {
				kickButton1.setText(buttonLabels[0]);
				kickButton2.setText(buttonLabels[0]);
				kickButton3.setText(buttonLabels[0]);
			}
		}
	}

	/**
	 * Compares by uid only. Third place returns 4 rather than 3, which is the value refreshButtons
	 * checks for.
	 */
	private int findRankIndex(CopyOnWriteArrayList<FansUserInfo> top3, FansUserInfo cur)
	{
		if(top3 == null || top3.size() <= 0)
			return -1;
		if(top3.size() >= 1 && top3.get(0).getUid() == cur.getUid())
			return 1;
		else if(top3.size() >= 2 && top3.get(1).getUid() == cur.getUid())
			return 2;
		else if(top3.size() >= 3 && top3.get(2).getUid() == cur.getUid())
			return 4;// 第三名返回4
		return -1;
	}
	
	// 告诉其他2子tab（榜单tab  活跃tab）和主tab  榜单刷新
	private void refreshAllTabs()
	{
		// Sends refresh_all_tab to the host listener; both click paths use this as the step after
		// login.
		if (getEvnetListener() != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("refresh_all_tab", true);
			getEvnetListener().doFunction(bundle);
		}
	}

	public void jumpToRankPage(int index, long bid)
	{// 跳转上榜页
		// Opens the rank page for the book at the given tab index, passing the book id as a
		// string; handleVoteRequest calls it with index 0.
		JumpActivityUtil.goFansRankPage(getEvnetListener().getFromActivity(), String.valueOf(bid), index, 6, 0L, null);
	}

	/**
	 * Callbacks from updateRankPosition: onRecomposeFailed when the local rewrite throws, and
	 * onLastRemoved when an insert pushes a fourth entry out.
	 */
	public interface IRecommposeDataListener {
		void onRecomposeFailed();//刷新主榜ui失败降级
		void onLastRemoved();//购买成功后移除当前第三名
	}

	/**
	 * Empty marker with no methods, which startRecharge passes to a FansRankActivity host.
	 */
	public interface IPayResult {
	}

}
