/*
 * Bridges a web page's JavaScript and the book purchase flow. loadBookDetailWithCallback must run
 * first: it parses the book JSON into a DetailBookHandler and records the JS callback name, and
 * most other methods read bookHandler. Work arrives as handler messages routed to handleMessage.
 * Message 1217 starts a download-URL request. A need-buy answer builds a purchase dialog, whose
 * balance query later triggers message 8000011 to refresh it. Buying goes through BookPayWorker
 * and charging through JSPay. Pay results and a matching download URL are reported to the page by
 * calling the JS callback with 0 or 1.
 */
package com.qq.reader.common.web.js;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.charge.voucher.UserBalanceHelper;
import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.common.readertask.protocol.QueryUserBalanceTask;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.download.task.TaskModuleCenter;
import com.qq.reader.component.offlinewebview.web.core.IWebView;
import com.qq.reader.cservice.buy.book.BookPayListener;
import com.qq.reader.cservice.buy.book.BookPayResult;
import com.qq.reader.cservice.buy.book.BookPayWorker;
import com.qq.reader.cservice.download.book.DownloadBookManagerDelegate;
import com.qq.reader.cservice.download.book.ObtainDownloadUrlListener;
import com.qq.reader.cservice.download.book.ObtainDownloadUrlResult;
import com.qq.reader.cservice.download.book.ObtainDownloadUrlWorker;
import com.qq.reader.cservice.download.book.TaskModuleTypeBook;
import com.qq.reader.module.bookstore.qnative.business.DetailBookHandler;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类作为js调起支付的帮助类
 */
public class PayHelper implements ObtainDownloadUrlListener, BookPayListener, Handler.Callback {

	/**
	 * Cast to ReaderBaseActivity in several methods, so it must be that subclass.
	 */
	private Activity activity;
	// IWebView类型
	@SuppressWarnings("rawtypes")
	private IWebView webView;
	// 在进行充值回调时 需要js的回调方法名 在购买时同样
	private String callbackName = "";
	/**
	 * Null until loadBookDetailWithCallback runs, and replaced on each call to it.
	 */
	private DetailBookHandler bookHandler;
	/**
	 * Wraps this class as Handler.Callback, so messages sent through it, including those from
	 * bookHandler and the balance query, reach handleMessage.
	 */
	private WeakReferenceHandler handler;
	/**
	 * Holds the last dialog built for a need-buy result. Message 8000011 refreshes this field, not
	 * the dialog carried in the message.
	 */
	private AlertDialog buyDialog = null;
	/**
	 * Shared balance filled by the queryUserBalance callback. A negative c() is treated as
	 * unknown: the spinner shows and the buy button stays offered.
	 */
	private final UserBalance userBalance = new UserBalance();

	/**
	 * The handler is created here so that bookHandler and the balance query can post back to this
	 * instance.
	 */
	public PayHelper(Activity activity, @SuppressWarnings("rawtypes") IWebView webView) {
		this.activity = activity;
		this.webView = webView;
		handler = new WeakReferenceHandler(this);
	}

	/**
	 * 创建确认购买的选择框
	 */
	private AlertDialog createBuyDialog() {
		// Builds the dialog in one of two modes, buy or charge, chosen by comparing the balance
		// with the effective price. The balance query started at the end may later switch the mode
		// in refreshBuyDialog.
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		LayoutInflater inflater = LayoutInflater.from(activity);
		View myView = inflater.inflate(R.layout.book_buy_view_new, null);
		TextView discountMsg = (TextView) myView.findViewById(R.id.book_discount_msg);
		TextView originPrice = (TextView) myView.findViewById(R.id.tv_origin_price);
		ProgressBar pbUserBalance = (ProgressBar) myView.findViewById(R.id.pb_user_balance);
		TextView priceTxtView = (TextView) myView.findViewById(R.id.tv_price);
		// Captured by the buy listener, so the purchase uses the book id from build time.
		String bookStrid = String.valueOf(bookHandler.o());
		String bookName = bookHandler.p();
		String temp;
		int price = bookHandler.q();
		int discountPercent = bookHandler.m();
		String discountText = bookHandler.n();
		int discountedPrice = bookHandler.u();
		String discountedTip = bookHandler.v();
		String bookExtInfo = bookHandler.x();
		// A percent of at least 100 with no positive discounted price means no discount: the full
		// price is shown with no discount text and no struck-through original.
		if (discountPercent >= 100 && discountedPrice <= 0) {
			discountMsg.setVisibility(View.GONE);
			originPrice.setVisibility(View.GONE);
			priceTxtView.setText(String.valueOf(price));
		} else {
			// Integer math truncates. For price 199 at 85 percent, 16915/100 gives 169. A positive
			// discountedPrice below that, such as 150, wins, and its tip replaces the discount
			// text.
			int realPrice = price * discountPercent / 100;
			String realDiscountText = discountText;
			if (discountedPrice > 0 && discountedPrice < realPrice) {
				realPrice = discountedPrice;
				realDiscountText = discountedTip;
			}
			if (!TextUtils.isEmpty(realDiscountText)) {
				discountMsg.setText("(" + realDiscountText + ")");
				discountMsg.setVisibility(View.VISIBLE);
			} else {
				discountMsg.setVisibility(View.GONE);
			}
			priceTxtView.setText(String.valueOf(realPrice));
			String originPriceStr = String.valueOf(price) + "书币";
			SpannableString spanOriginPriceStr = new SpannableString(originPriceStr);
			spanOriginPriceStr.setSpan(new StrikethroughSpan(), 0, originPriceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			originPrice.setText(spanOriginPriceStr);
			 // The effective price replaces price, so the buy-or-charge choice below compares the
			 // balance with what will actually be charged.
			 price = realPrice;
		}
		temp = activity.getResources().getString(R.string.buy_book_name);
		TextView bookTxtView = (TextView) myView.findViewById(R.id.book_name);
		bookTxtView.setText(String.format(temp, bookName));
		int userBalanceInt = userBalance.c();
		String userBalanceStr = userBalance.d();
		// A negative balance shows the loading spinner and blank text until refreshBuyDialog fills
		// it.
		if (userBalanceInt < 0) {
			pbUserBalance.setVisibility(View.VISIBLE);
			userBalanceStr = "";
		} else {
			pbUserBalance.setVisibility(View.GONE);
		}
		TextView balanceTextView = (TextView) myView.findViewById(R.id.tv_user_balance);
		balanceTextView.setText(userBalanceStr);
		// Reads the field c directly. UserBalanceHelper.c gets the balance view, listeners and
		// field f only when it is positive.
		if (userBalance.c > 0) {
			final UserBalance balance = userBalance;
			UserBalanceHelper.c(activity, balanceTextView, new View.OnClickListener() {
				                 
						@Override
						public void onClick(View v) {
							EventTrackAgent.onClick(v);
						}
					}, new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					}, balance.f);
		}

		dialog.y(myView);
		dialog.setTitle(activity.getString(R.string.alert_dialog_buy));
		// Buy mode applies when the balance is unknown or covers the price. For balance 100 and
		// price 160, the charge branch is taken instead.
		if (userBalanceInt < 0 || userBalanceInt >= price) {
			dialog.v(R.string.alert_dialog_buy_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int i) {
					dialog.m();
					BookPayWorker worker = new BookPayWorker(activity, bookStrid);
					// When y() is true the worker gets d(4) before it starts. bookExtInfo and this
					// listener are also set before start.
					if (bookHandler.y()) {
						worker.d(4);
					}
					worker.e(bookExtInfo);
					worker.c(PayHelper.this);
					worker.start();
					EventTrackAgent.o(di, i);
				}
			});
			dialog.t(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int i) {
					dialog.m();
					EventTrackAgent.o(di, i);
				}
			});

		} else {
			// Kept in a field because the click listener reads it later, and refreshBuyDialog may
			// overwrite it.
			this.chargeAmount = price;
			dialog.v(R.string.alert_dialog_buy_balance_insufficient, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface di, int i) {
					dialog.m();
					JSPay bcj = new JSPay(activity);
					bcj.startCharge(activity, chargeAmount, "", "0");
					EventTrackAgent.o(di, i);
				}
			});
			 
		}
		// Only the positive button exists in charge mode; the negative background is applied in
		// both modes.
		dialog.q(DialogInterface.BUTTON_POSITIVE, R.drawable.selector_orange_button);
		dialog.q(DialogInterface.BUTTON_NEGATIVE, com.xx.pay.R.drawable.selector_white_button);
		// Starts the balance query right away. Its result reaches refreshBuyDialog through message
		// 8000011.
		queryUserBalance(dialog);
		return dialog;
	}

	/**
	 * Calls bookHandler.h(), then installs bookHandler.w() as the activity's next-login task.
	 */
	private void setLoginNextTask() {
		bookHandler.h();
		((ReaderBaseActivity) activity).mLoginNextTask = bookHandler.w();

	}

	// 开始获取下载链接
	private void startDownloadUrlTask(String bookStrId, String bookExtInfo, String isBuyWholeVipBook) {
		// Builds the request from book id, extra info and the whole-book flag. This instance
		// receives the failed, need-buy or success callback.
		ObtainDownloadUrlResult result = new ObtainDownloadUrlResult(bookStrId);
		result.j(bookExtInfo);
		result.n(isBuyWholeVipBook);
		ObtainDownloadUrlWorker worker = new ObtainDownloadUrlWorker(activity.getApplicationContext(), result);
		worker.a(this);
		worker.start();
		 
	}

	// 获取下载链接失败
	@Override
	public void getDownloadUrlFailed(ObtainDownloadUrlResult result) {
		((ReaderBaseActivity) activity).getHandler().post(new Runnable() {
			public void run() {
				ReaderToast.i(activity.getApplicationContext(),
						activity.getString(R.string.download_faile), Toast.LENGTH_SHORT).o();
			}
		});

	}

	@Override
	public void getDownloadUrlNeedBuy(ObtainDownloadUrlResult result) {
		((ReaderBaseActivity) activity).getHandler().post(new Runnable() {
			public void run() {
				buyDialog = createBuyDialog();
				if (activity!=null && !activity.isFinishing()) {
					buyDialog.show();
				}
			}
		});

	}

	// 获取下载链接成功
	@Override
	public void getDownloadUrlSuccess(ObtainDownloadUrlResult result) {
		final ObtainDownloadUrlResult retUrl = result;
		// A download result can arrive before any book detail was loaded; it is then ignored.
		if (null == bookHandler) {
			return;
		}
		bookHandler.D(retUrl.b());
		// Only a result whose id a() parses to the current book's id updates the login task and
		// calls the page back, so replies for another book only set D.
		if (this.bookHandler.o() == Long.parseLong(retUrl.a())) {
			setLoginNextTask();
			webView.post(new Runnable() {
				@Override
				public void run() {
					// 0 reports success to the page, matching onPaySuccess.
					webView.loadUrl("javascript:" + callbackName + "(0)");
				}
			});
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 购买成功
		case 1218:
			RDM.stat("event_B144", null, ReaderApplication.getApplicationImp());
			if (bookHandler.A()) {
				setLoginNextTask();
			} else {
				final BookPayResult result = (BookPayResult) msg.obj;
				try {

					if (null == bookHandler) {
						return false;
					}
					bookHandler.D(result.c());

					if (this.bookHandler.o() == Long.parseLong(result.a())) {
						setLoginNextTask();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case 1217:
			// String.valueOf yields "null" when obj is null, so the flag is always a non-null
			// string.
			String isBuyWholeBook = String.valueOf(msg.obj);
			startDownloadUrlTask(String.valueOf(this.bookHandler.o()),
					this.bookHandler.x(), isBuyWholeBook);
			break;
		// 用户余额查询完成
		case 8000011:
			// Refreshes only if buyDialog is still showing; see refreshBuyDialog.
			refreshBuyDialog(buyDialog);
			break;
		default:
			break;
		}
		// Returns false for every message, handled or not.
		return false;
	}
    /**
     * 根据传入的json数据初始化书籍信息。
     * @param param json格式的数据
     */
    public void loadBookDetail(final String param) {
    	// Passes an empty callback name, so later page callbacks are built with no function name.
    	loadBookDetailWithCallback(param, "");
	}
    /**
     * 根据传入的json数据初始化书籍信息，并记录js回调函数名。
     * @param param json格式的数据
     * @param callback js回调函数名
     */
    public void loadBookDetailWithCallback(final String param,String callback) {

    	DownloadBookManagerDelegate delegate = (DownloadBookManagerDelegate) TaskModuleCenter.d(TaskModuleTypeBook.class);
		// A new handler wired to this instance's message handler replaces any previous book, so
		// messages refer to the latest book.
		bookHandler = new DetailBookHandler(activity, handler);
		JSONObject paramJson;
		try {
			// On a JSON error the new handler is still kept unfilled, and the login task and
			// callback name below are still set.
			paramJson = new JSONObject(param);
			bookHandler.C(paramJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		((ReaderBaseActivity) activity).mLoginNextTask = bookHandler.j();
		this.callbackName = callback;
	}

	// 获取用户余额
	public void queryUserBalance(final AlertDialog dialog) {
		// Requests the balance for the current book id. On success it copies the data into
		// userBalance and sends 8000011. The failure callback a() does nothing, so the spinner
		// stays visible.
		QueryUserBalanceTask queryUserBalanceTask = new QueryUserBalanceTask(
				new QueryUserBalanceTask.UserBalanceResultListner() {
					@Override
					public void b(UserBalance balance) {
						userBalance.a(balance);
						Message msg = handler.obtainMessage(8000011);
						msg.obj = dialog;
						handler.sendMessage(msg);
					}
					@Override
					public void a() {
					}
				}, String.valueOf(bookHandler.o()), 0);
		ReaderTaskHandler.getInstance().addTask(queryUserBalanceTask);

	}

	/**
	 * Set before a charge button is wired, by createBuyDialog or refreshBuyDialog, and read when
	 * that button is clicked.
	 */
	int chargeAmount = 0;

	/**
	 * Does nothing unless the dialog exists and is showing. It fills in the balance, hides the
	 * spinner and rewires the buttons for buy or charge mode.
	 */
	public void refreshBuyDialog(AlertDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			TextView textview = (TextView) dialog
					.findViewById(R.id.tv_user_balance);
			if (textview != null) {
				textview.setText(userBalance.d());
			}
			if (userBalance.c > 0) {
				final UserBalance balance = userBalance;
				UserBalanceHelper.c(activity, textview, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								EventTrackAgent.onClick(v);
							}
						}, new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface di) {

							}
						}, balance.f);
			}
			ProgressBar balanceProgessBar = (ProgressBar) dialog
					.findViewById(R.id.pb_user_balance);
			if (balanceProgessBar != null) {
				balanceProgessBar.setVisibility(View.GONE);
			}

			final AlertDialog mDialog = dialog;
			Button btnPositive = mDialog.n(DialogInterface.BUTTON_POSITIVE);
			Button btnNegative = mDialog.n(DialogInterface.BUTTON_NEGATIVE);
			if (btnPositive != null && btnNegative != null) {
				// Recomputes the effective price by the same rule as createBuyDialog, such as 200
				// at 80 percent giving 160, or a smaller positive discountedPrice.
				int realPrice = this.bookHandler.q() * this.bookHandler.m() / 100;
				int discountedPrice = bookHandler.u();
				if (discountedPrice > 0 && discountedPrice < realPrice) {
					realPrice = discountedPrice;
				}
				int userBalanceInt = userBalance.c();
				// Only a known, insufficient balance switches to charge mode. An unknown, negative
				// balance keeps the dialog in buy mode.
				if (userBalanceInt >= 0 && userBalanceInt < realPrice) {
					this.chargeAmount = realPrice;
					// The promotion row stays hidden only when T0(d) is true and b() is empty. An
					// empty d falls back to the fixed prefix followed by b().
					if (Utility.T0(userBalance.d) && TextUtils.isEmpty(userBalance.b())) {
					} else {
						String activityTextStr = userBalance.d;
						if (TextUtils.isEmpty(userBalance.d)) {
							activityTextStr = "充值福利，" + userBalance.b();
						}
						View activityInfo = null;
						TextView activityText = null;
						// The layout has separate promotion views for landscape and portrait; the
						// current orientation picks which pair is shown.
						if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏时
							activityInfo = mDialog
									.findViewById(R.id.activity_info_land);
							activityText = (TextView) mDialog
									.findViewById(R.id.activity_text_land);
						} else {
							activityInfo = mDialog
									.findViewById(R.id.activity_info);
							activityText = (TextView) mDialog
									.findViewById(R.id.activity_text);
						}
						activityInfo.setVisibility(View.VISIBLE);
						activityText
								.setText(activityTextStr);
						activityText.setVisibility(View.VISIBLE);
					}
					// The positive button is rewired to charge chargeAmount, and the cancel button
					// is hidden.
					btnPositive
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									mDialog.m();
									JSPay bcj = new JSPay(
											activity);
									bcj.startCharge(activity,
											PayHelper.this.chargeAmount,
											"", "0");
									EventTrackAgent.onClick(view);
								}
							});
					btnPositive.setText(activity.getString(R.string.alert_dialog_buy_balance_insufficient));

					btnNegative.setVisibility(View.GONE);

				} else {
					// The buttons are rewired for buy mode, because the dialog may have been built
					// in charge mode. The book id and extra info are read from bookHandler at
					// click time.
					btnPositive
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									mDialog.m();
									BookPayWorker worker = new BookPayWorker(
											activity,
											String.valueOf(bookHandler
													.o()));
									if (bookHandler.y()) {
										worker.d(4);
									}
									worker.e(bookHandler.x());
									worker.c(PayHelper.this);
									worker.start();
									EventTrackAgent.onClick(view);

								}
							});
					btnPositive.setText(activity.getString(R.string.alert_dialog_buy_confirm));

					// Made visible again because charge mode hides it.
					btnNegative.setVisibility(View.VISIBLE);
					btnNegative.setText(activity.getString(R.string.alert_dialog_cancel));
					btnNegative.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							mDialog.m();
							EventTrackAgent.onClick(view);
						}
					});

				}
			}
		}
	}

	@Override
	public void onPayFailed(BookPayResult result) {
		// Posted to the web view, which reports failure to the page by calling the callback with
		// 1.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:" + callbackName + "(1)");
			}
		});
	}

	@Override
	public void onPaySuccess(BookPayResult result) {
		// Posted to the web view, which reports success to the page by calling the callback with
		// 0.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:" + callbackName + "(0)");
			}
		});
	}

}
