/*
 * Shows one upcoming book as a reservation card with a live countdown and a reserve button, and
 * keeps the card only while its end time lies ahead. parseData fills a DiscountBuyItem, which also
 * copies its end time into the card's endTime. attachView then builds the book model, the title
 * count and the countdown views before it starts the tick loop. Pressing the button sends a
 * NewBookAppointmentTask, logging in first when needed. Each network outcome hops to the UI thread
 * to switch the button between its enabled and disabled states and, on success, to raise the shown
 * reservation count.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.readertask.protocol.NewBookAppointmentTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomWithButtonModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

public class LimitFreeBookAppointmentCard extends SecondPageBaseCard {
    /**
     * Deadline in epoch milliseconds, written only by DiscountBuyItem.parseData; the visibility
     * check in parseData and every countdown restart measure against it.
     */
    private long endTime;
    private DiscountBuyItem discountItem;
    /**
     * Countdown text views found in attachView; startCountdown does nothing until all three are
     * set.
     */
    private TextView hourView, minuteView, secondView;
    /**
     * Zero-padded strings produced by updateCountdownText and read straight away by the tick
     * handler.
     */
    private String hourText, minuteText, secondText;
    /**
     * Created once, on the main looper, by the first startCountdown call; its pending message
     * chain is the only ticking state, so clearing its messages stops the countdown.
     */
    private Handler countdownHandler;
    private View countdownLayout;

    /**
     * Reserve button model, rebuilt on every attachView; updateAppointState changes it and then
     * asks the book view to redraw from it.
     */
    private SingleBookBottomWithButtonModel bottomModel;
    /**
     * Button label captured when the model is built and sent as the name of the click statistic.
     */
    String appointLabel = "";

    public LimitFreeBookAppointmentCard(NativeBasePage nativePage, String position) {
        super(nativePage, position);
    }

    /**
     * Called from the network callback, so the toast and the button reset are posted to the UI
     * thread.
     */
    private void showAppointError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                    ReaderApplication.getApplicationImp().getResources()
                        .getString(R.string.author_edit_fenda_server_error), 0)
                    .show();
                // 预约错误，重新显示订阅按钮
                updateAppointState(true, "预约");
            }
        });
    }

    /**
     * @param canUnbook 是否显示可订阅
     */
    private void updateAppointState(boolean canUnbook, String buttonText) {
        // State code 11 goes with an enabled button and 12 with a disabled one, the same pairs
        // buildBookModel uses.
        if (canUnbook) {
            bottomModel.setStatusWithState(true, buttonText, 11);
        } else {
            bottomModel.setStatusWithState(false, buttonText, 12);
        }

        SingleBookItemView view =
            (SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content);
        // When the cached book view is not found, only the model is changed.
        if (view != null) {
            view.refreshBottomComponent();
        }
    }

    /**
     * Maps the item onto a SingleBookModel whose bottom component is the reserve button. The
     * starting state depends on login first and on the server's isReservation flag second, so a
     * logged-out user always sees an enabled 预约 button.
     */
    private SingleBookModel buildBookModel(DiscountBuyItem dbItem) {
        SingleBookModel model = new SingleBookModel(String.valueOf(dbItem.bookId));
        model.subtitle = dbItem.pushName;
        model.text = dbItem.coverUrl;
        bottomModel = new SingleBookBottomWithButtonModel();
        bottomModel.type = 7;
        bottomModel.buttonText = "预约后，本书上架自动加书架";
        if (LoginManager.isLogin()) {
            if (discountItem.isReservation == 1) {
                appointLabel = "已预约";
                bottomModel.setStatusWithState(false, "已预约", 12);
            } else {
                appointLabel = "预约";
                bottomModel.setStatusWithState(true, "预约", 11);
            }
        } else {
            appointLabel = "预约";
            bottomModel.setStatusWithState(true, "预约", 11);
        }

        bottomModel.clickListener = new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The statistic is sent before the login check, so it is counted even when the
                // press only opens login.
                statAppointClick(appointLabel, dbItem.bookId);
                if (LoginManager.isLogin()) {
                    requestAppoint();
                } else {
                    // The activity keeps this task and runs it after login, but requestAppoint is
                    // called only when the reported offset is 1; any other offset drops the
                    // reservation.
                    ILoginNextTask task = new ILoginNextTask() {
                        @Override
                        public void onNextStep(int offset) {
                            if (offset == 1) {
                                requestAppoint();
                            }
                        }
                    };
                    // Assumes the listener's activity is a ReaderBaseActivity; the cast throws for
                    // any other activity.
                    ReaderBaseActivity fromActivity =
                        (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    fromActivity.setLoginNextTask(task);
                    fromActivity.startLogin();
                }
            }
        };

        model.bottomComponent = bottomModel;
        return model;
    }

    private void statAppointExposure(String bid) {
        // Reports a book id item and a jump item, each with position -1.
        statItemExposure("bid", bid, -1);
        statItemExposure("jump", null, -1);
    }

    private void statAppointClick(String buttonText, long bid) {
        statItemExposure(buttonText, "bid", String.valueOf(bid), -1);
    }

    /**
     * Splits a second count into zero-padded hour, minute and second strings held in fields. For
     * example, 3725 seconds gives 62 minutes and 5 seconds, then 1 hour and 2 minutes, so "01",
     * "02" and "05". Hours are not wrapped at 24, and 100 or more hours give three digits.
     */
    private void updateCountdownText(long seconds) {
        long minute = 0;
        long hour = 0;
        // 分钟
        if (seconds >= 60) {
            minute = seconds / 60;
            seconds = seconds % 60;
        }
        // 小时
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        if (hour < 10) {
            hourText = "0" + hour;
        } else {
            hourText = "" + hour;
        }
        if (minute < 10) {
            minuteText = "0" + minute;
        } else {
            minuteText = "" + minute;
        }
        if (seconds < 10) {
            secondText = "0" + seconds;
        } else {
            secondText = "" + seconds;
        }
    }

    /**
     * Sends the reservation for reservationId through the shared task handler. Its listener is not
     * assumed to run on the UI thread, so every visible change goes through runOnUiThread.
     */
    private void requestAppoint() {
        NewBookAppointmentTask task =
            new NewBookAppointmentTask(String.valueOf(discountItem.reservationId),
                new ReaderJSONNetTaskListener() {

                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                        // A connection failure puts the enabled 预约 button back so the user can try
                        // again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                                    ReaderApplication.getApplicationImp().getResources()
                                        .getString(R.string.net_not_available), 0)
                                    .show();
                                // 要恢复订阅按钮
                                updateAppointState(true, "预约");
                            }
                        });
                    }

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String response,
                        long dataLength) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing code reads as -1 and is handled as a failure.
                            int code = jsonObject.optInt("code", -1);
                            String msg = jsonObject.optString("msg");
                            if (code == 0) {
                                showAppointSuccess();
                            } else {
                                // A non-zero code with the message 已预约 means the server already
                                // holds this reservation, so the button is only disabled and no
                                // error toast is shown.
                                if (msg.equals("已预约")) {
                                    showAlreadyAppointed();
                                } else {
                                    showAppointError();
                                }
                            }
                        } catch (Exception e) {
                            // A response that is not valid JSON is only logged and leaves the
                            // button as it was.
                            Logger.e("Error", e.getMessage());
                        }
                    }
                });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private void showAlreadyAppointed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAppointState(false, "已预约");
            }
        });
    }

    private void showAppointSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                    ReaderApplication.getApplicationImp().getResources()
                        .getString(R.string.limit_free_book_appointment_order_tip), 0)
                    .show();
                updateAppointState(false, "已预约");

                // The new count is stored back on the item so that later title refreshes, such as
                // the next attachView, show the new total.
                int count = discountItem.appointCount;
                count++;
                discountItem.appointCount = count;
                refreshTitleCount(count);
            }
        });
    }

    /**
     * Posts to the hosting activity's UI thread. When the listener or its activity is gone, the
     * runnable is silently dropped and no toast or button change happens.
     */
    private void runOnUiThread(Runnable runnable) {
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
            getEvnetListener().getFromActivity().runOnUiThread(runnable);
        }
    }

    private void refreshTitleCount(int count) {
        // 根据预约数量刷新卡片标题，已有N人预约
        UnifyCardTitle unifyCardTitle =
            (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        unifyCardTitle.setTitle("新书预约");

        // A non-zero count shows 已有N人预约 in gray with the right icon hidden; a zero count hides the
        // whole right part.
        if (count != 0) {
            unifyCardTitle.setRightText("已有" + count + "人预约");
            TextView rightTxtView =
                (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_right_txt);
            rightTxtView.setTextColor(ReaderApplication.getApplicationImp().getResources()
                .getColor(com.xx.pay.R.color.common_color_gray700));
            unifyCardTitle.setRightIconVisibility(View.GONE);
        } else {
            unifyCardTitle.setRightPartVisibility(View.GONE);
        }
    }

    @Override
    public void attachView() {
        // Nothing is bound when parseData has produced no item.
        if (discountItem == null)
            return;

        UnifyCardTitle unifyCardTitle =
            (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        unifyCardTitle.setVisibility(View.VISIBLE);
        unifyCardTitle.setStyle(14);

        SingleBookItemView bookItemView =
            (SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content);
        // A fresh button model is built on each bind, which resets the button to the state given
        // by the parsed data and the current login.
        bookItemView.setViewData(buildBookModel(discountItem));
        refreshTitleCount(discountItem.appointCount);

        bookItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pre-collected books open the detail page on tap; the click is tracked in
                // every case.
                if (discountItem.isPrecollection == 1) {
                    discountItem.handleClick(getEvnetListener());
                }
                EventTrackAgent.onClick(v);
            }
        });
        // 不显示免费抢时间
        View miniTimeLayout = ViewHolder.findCachedView(unifyCardTitle.getMiddleCustomView(),
            R.id.feed_today_flash_sale_time);
        miniTimeLayout.setVisibility(View.GONE);
        // 订阅卡片显示倒计时
        hourView = (TextView) ViewHolder.findCachedView(unifyCardTitle.getMiddleCustomView(), R.id.feed_countdown_hour);
        minuteView =
            (TextView) ViewHolder.findCachedView(unifyCardTitle.getMiddleCustomView(), R.id.feed_countdown_minute);
        secondView =
            (TextView) ViewHolder.findCachedView(unifyCardTitle.getMiddleCustomView(), R.id.feed_countdown_second);
        countdownLayout = ViewHolder.findCachedView(unifyCardTitle.getMiddleCustomView(), R.id.feed_countdown_ll);
        // Must come after the countdown views are found, because startCountdown returns early
        // while any of the text views is null.
        startCountdown();
        // 数据上报
        statColumnExposure();
        statAppointExposure("" + discountItem.bookId);
    }

    /**
     * Can be called repeatedly. It clears any pending tick before posting a new first tick
     * computed from endTime and the wall clock, so only one message chain runs and each restart
     * resyncs with the real time left.
     */
    public void startCountdown() {
        if(hourView==null || minuteView==null || secondView==null){
            return;
        }

        if (countdownHandler == null) {
            countdownHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Each message carries the whole seconds left. A non-zero value is shown, and
                    // a message with one second less is posted a second later; zero hides the
                    // countdown and ends the chain. Starting at 3, the chain shows 00:00:03,
                    // 00:00:02 and 00:00:01, then hides.
                    long restTime = msg.getData().getLong("time");
                    if (restTime != 0) {
                        updateCountdownText(restTime);
                        hourView.setText(hourText);
                        minuteView.setText(minuteText);
                        secondView.setText(secondText);

                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putLong("time", restTime - 1);
                        message.setData(bundle);
                        countdownHandler.sendMessageDelayed(message, 1000);
                    } else if (restTime == 0) {
                        if (countdownLayout != null) {
                            countdownLayout.setVisibility(View.GONE);
                        }
                    }
                }
            };
            // Ticks stop while the card is off the window and restart when it is attached again.
            getCardRootView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    startCountdown();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    countdownHandler.removeCallbacksAndMessages(null);
                }
            });
        }

        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }

        Message message = Message.obtain();
        long currentTime = System.currentTimeMillis();
        long restTime = endTime - currentTime;
        // Less than one second left counts as finished. Otherwise milliseconds are truncated to
        // seconds, so 5500 ms starts the chain at 5.
        if (restTime < 1000) {
            if (countdownLayout != null) {
                countdownLayout.setVisibility(View.GONE);
            }
        } else {
            if (countdownLayout != null) {
                countdownLayout.setVisibility(View.VISIBLE);
            }
            Bundle bundle = new Bundle();
            bundle.putLong("time", restTime / 1000);
            message.setData(bundle);
            countdownHandler.sendMessageDelayed(message, 0);
        }
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        super.parseData(json);
        if (json != null) {
            setColumnId(json.optString("cid"));
            discountItem = new DiscountBuyItem();
            discountItem.parseData(json);
            // endTime was just written by DiscountBuyItem.parseData. A missing endTime reads as 0,
            // and a past one also fails, so the card is kept only while its deadline is in the
            // future.
            if (System.currentTimeMillis() < endTime) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_book;
    }

    /**
     * Inner class, so parseData can write the card's endTime and handleClick can report statistics
     * through the card.
     */
    private class DiscountBuyItem extends BookItem {

        public int isPrecollection;
        public int appointCount;
        public int isReservation;
        public long bookId;
        public String coverUrl;
        public long endTimeMillis;
        public String startTime;
        public String qurl;
        public String title;
        public String pushName;
        public int reservationId;

        @Override
        public void handleClick(IEventListener l) {
            // Reports the click with position 0, then opens the book detail page with the item's
            // stat parameter string.
            LimitFreeBookAppointmentCard.this.statItemClick("bid", String.valueOf(bookId), 0);
            JumpActivityUtil.goBookDetail(l.getFromActivity(), String.valueOf(bookId), mStatParamString,
                null, null);
        }

        @Override
        public void parseData(JSONObject json) {
            if (json == null)
                return;

            coverUrl = json.optString("cover");
            endTimeMillis = json.optLong("endTime");
            // The reservation count comes from the key Number and defaults to 0, which hides the
            // title's right part.
            appointCount = json.optInt("Number", 0);
            startTime = json.optString("startTime");
            qurl = json.optString("qurl");
            isReservation = json.optInt("isReservation", 0);
            bookId = json.optLong("bid");
            title = json.optString("title");
            pushName = json.optString("pushName");
            reservationId = json.optInt("reservationId");
            isPrecollection = json.optInt("isPrecollection");

            // Copies the deadline into the enclosing card, where parseData and startCountdown read
            // it.
            endTime = endTimeMillis;

            // The stat parameter string is set only when statParams is present.
            JSONObject jsonStatParams = json.optJSONObject("statParams");
            if (jsonStatParams != null) {
                setStatParamString(jsonStatParams.toString());
            }
        }
    }
}
