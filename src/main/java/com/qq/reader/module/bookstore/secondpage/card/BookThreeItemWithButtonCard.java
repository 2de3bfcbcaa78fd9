/*
 * Renders a card of up to three books, each with a vote button, from a server JSON "list".
 * parseData builds VoteBookItem entries carrying a weekly ticket count. attachView binds them to
 * three fixed views and enables or disables the vote buttons from the cached login user's pay
 * type, asking the server for a fresh profile once. A vote click checks login first (starting
 * login and resuming through an ILoginNextTask), then queues a VoteTask whose callbacks post UI
 * changes through postToUiThread. The loginUser and needProfileRequest fields are shared by
 * attachView, the profile callback and the vote callback.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.readertask.protocol.ProfileNetTask;
import com.qq.reader.common.readertask.protocol.VoteTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.AbsLoginUser;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.view.HorSingleBookVoteView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookThreeItemWithButtonCard extends SecondPageBaseCard {
    /**
     * 是否需要查询用户票数
     */
    private boolean needProfileRequest = true;
    /**
     * Ids of the three book views in the layout; its length also caps every loop over items at
     * three, whatever the list size.
     */
    private int [] bookItemViewIds ;
    /**
     * Captured when the card is built, so it can be null if nobody was logged in then; attachView
     * re-reads it when null and the profile callback replaces it.
     */
    LoginUser loginUser = LoginManager.getLoginUser();

    public BookThreeItemWithButtonCard(NativeBasePage bindPage , String cardId) {
        super(bindPage, cardId);
        bookItemViewIds = new int[]{R.id.book_item_1, R.id.book_item_2, R.id.book_item_3};
    }


    /**
     * Event type 0 reports a "jump" exposure with no book id, 1 reports a "bid" exposure with the
     * book id, and any other value reports nothing; the vote click only passes 0.
     */
    private void statVoteItemExposure(final VoteBookItem item, final int eventType, final int index) {
        if (eventType == 0) {
            statItemExposure("jump", null, index);
        } else if (eventType == 1) {
            statItemExposure("bid", String.valueOf(item.getBookId()), index);
        }
    }

    /**
     * Same mapping shifted to types 2 and 3; statVoteItemsSecond calls it with both, so each shown
     * book yields one "jump" and one "bid" exposure.
     */
    private void statVoteItemExposureSecond(final VoteBookItem item, final int eventType, final int index) {
        if (eventType == 2) {
            statItemExposure("jump", null, index);
        } else if (eventType == 3) {
            statItemExposure("bid", String.valueOf(item.getBookId()), index);
        }
    }

    /**
     * 推荐该书
     */
    private void performVote(final VoteBookItem item, View v) {
        // Both views are looked up inside the clicked view, which bindBookItem passes as the whole
        // HorSingleBookVoteView, so these ids must exist within that view.
        final TextView getBookView = (TextView) ViewHolder.findCachedView(v, R.id.tv_get_book);
        final TextView votesView = (TextView) ViewHolder.findCachedView(v, R.id.tv_votes);


        // Offline, only a toast is shown and no task is queued, so the button state stays as it
        // was.
        boolean result = NetWorkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp());
        if (!result) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "网络异常，请稍后重试", 0).show();
            return;
        }
        // Every view change in the callbacks below goes through postToUiThread, which silently
        // drops it once the card has no activity.
        VoteTask task = new VoteTask(1, item.getBookId(), -1, 1, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A connection error restores the vote button's text and re-enables it
                        // before showing the toast.
                        getBookView.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_ticket));
                        getBookView.setEnabled(true);
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                                ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available),
                                0).show();
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long responseLength) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optInt yields 0 when "code" is missing or not numeric, so such a response
                    // takes the success branch.
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        // 投票成功
                        postToUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The count is only updated locally; for example, 4 becomes 5, and
                                // the votes view then shows the formatted string with 5.
                                item.weekTicketCount++;
                                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                                        ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_toast_success),
                                        0).show();
                                if (item.weekTicketCount >= 1) {
                                    votesView.setVisibility(View.VISIBLE);
                                    String str = String.format(ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_tv_votes_count), item.weekTicketCount);
                                    votesView.setText(str);
                                } else {
                                    votesView.setVisibility(View.GONE);
                                }
                                loginUser.setLoginType(ReaderApplication.getApplicationImp(), loginUser.getPayType(ReaderApplication.getApplicationImp()) - 1);
                            }
                        });
                    } else if (code == 101) {
                        // 提示该用户无月票
                        postToUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                                        ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_toast_no_ticket),
                                        0).show();
                                // A "no ticket" reply disables all bound vote buttons on the card,
                                // not only the one that was clicked.
                                updateVoteButtons(false);
                            }
                        });
                    } else if (code == 102) {
                        // 提示qq或手机号等错误
                        postToUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getBookView.setEnabled(true);
                                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                                        ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_toast_username_error),
                                        0).show();
                            }
                        });
                    } else if (code == 104) {
                        // 封号
                        postToUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getBookView.setEnabled(true);
                                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                                        ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_toast_forbidden),
                                        0).show();
                            }
                        });
                    } else {
                        postToUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getBookView.setEnabled(true);
                                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                                        ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available),
                                        0).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    postToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getBookView.setEnabled(true);
                            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),
                                    ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available),
                                    0).show();
                        }
                    });
                }
            }
        });
        // The task runs on the shared task handler; its result arrives only through the listener
        // above.
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Nothing is bound for a null item, but attachView has already made the view visible. The book
     * model is built with the weekly count as its vote count. The card click opens book detail,
     * and the vote click goes through login and then the vote.
     */
    private void bindBookItem(final HorSingleBookVoteView voteView, final VoteBookItem bookItem, final int index) {
        if (bookItem != null) {
            final HorSingleBookVoteView.HorSingleBookVoteModel model =
                    (HorSingleBookVoteView.HorSingleBookVoteModel) new SingleBookModelByBookItemAdapter().buildDefaultModel(bookItem, 0);
            model.setVoteCount(bookItem.weekTicketCount);
            voteView.setViewData(model);
            voteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bookItem != null) {
                        statItemClick("bid", String.valueOf(bookItem.getBookId()), index);
                        JumpActivityUtil.goBookDetail(getEvnetListener().getFromActivity(), String.valueOf(bookItem.getBookId()),
                                bookItem.mStatParamString, null, null);
                    }
                    EventTrackAgent.onClick(v);
                }
            });

            voteView.setVoteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bookItem != null) {
                        try {
                            // Event type 0, so a "jump" exposure without a book id is recorded
                            // before the login check.
                            statVoteItemExposure(bookItem, 0, index);
                            checkLoginThenVote(bookItem, voteView);
                        } catch (Exception e) {
                            Logger.e("Error", e.getMessage());
                        }
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    /**
     * An error sets needProfileRequest back to true so the next attachView retries. Any received
     * data sets it to false, even if the data then fails to parse.
     */
    private void requestLoginProfile() {
        ProfileNetTask ptask = new ProfileNetTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception ex) {
                needProfileRequest = true;
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long responseLength) {
                needProfileRequest = false;
                try {
                    JSONObject dataObj = new JSONObject(json);
                    // The user is re-read from LoginManager before the JSON is filled in,
                    // replacing the instance cached at construction.
                    loginUser = LoginManager.getLoginUser();
                    AbsLoginUser.fillUserFromJson(loginUser, dataObj);
                    if (loginUser != null) {
                        // A pay type above zero enables the vote buttons; zero or below disables
                        // them with the no-ticket text.
                        if (loginUser.getPayType(ReaderApplication.getApplicationImp()) > 0) {
                            postToUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateVoteButtons(true);
                                }
                            });
                        } else {
                            postToUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateVoteButtons(false);
                                }
                            });
                        }
                    } else {
                        postToUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateVoteButtons(false);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A parse failure leaves the buttons as attachView last set them.
                    e.printStackTrace();
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(ptask);
    }

    /**
     * 检查登录状态，如果没有登录引导登录
     */
    private void checkLoginThenVote(final VoteBookItem voteItem, final View v) {
        // When logged out, the vote is deferred: the task is stored on the activity and login
        // starts, and only callbackState 1 resumes the vote. If the activity is not a
        // ReaderBaseActivity, the click does nothing.
        if (!LoginManager.isLogin()) {
            ILoginNextTask task = new ILoginNextTask() {
                @Override
                public void onNextStep(int callbackState) {
                    if (callbackState == 1) {
                        performVote(voteItem, v);
                    }
                }
            };
            Activity ac = getEvnetListener().getFromActivity();
            if (ac instanceof ReaderBaseActivity) {
                ReaderBaseActivity readAc = (ReaderBaseActivity) ac;
                // 保存登录回调
                readAc.setLoginNextTask(task);
                readAc.startLogin();
            }
        } else {
            performVote(voteItem, v);
        }
    }

    /**
     * The runnable is dropped without running when the listener or its activity is null, so late
     * network results can update nothing.
     */
    final void postToUiThread(Runnable r) {
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
            getEvnetListener().getFromActivity().runOnUiThread(r);
        }
    }


    /**
     * Bounded both by the list size and by the three view ids; the cast relies on parseData having
     * filled the list with VoteBookItem objects.
     */
    private void statVoteItemsSecond(List<Item> list) {
        for (int i = 0; list != null && i < list.size() && i < bookItemViewIds.length; i++) {
            VoteBookItem bookItem = (VoteBookItem) list.get(i);
            statVoteItemExposureSecond(bookItem, 2, i);
            statVoteItemExposureSecond(bookItem, 3, i);
        }

    }

    /**
     * Only the views for existing items, at most three, are changed. Any exception, such as a
     * missing view or a failed cast, is printed and stops the loop, leaving the remaining buttons
     * unchanged.
     */
    final void updateVoteButtons(boolean loginUserStatus) {
        try {
            if (loginUserStatus) {
                for (int i = 0; getItemList() != null && i < getItemList().size() && i < bookItemViewIds.length; i++) {
                    View itembook = ViewHolder.findCachedView(getCardRootView(), bookItemViewIds[i]);
                    HorSingleBookVoteView view = (HorSingleBookVoteView) itembook;
                    view.setVoteButtonText(ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_ticket));
                    view.setVoteButtonEnable(true);

                }

            } else {
                for (int i = 0; getItemList() != null && i < getItemList().size() && i < bookItemViewIds.length; i++) {
                    View itembook = ViewHolder.findCachedView(getCardRootView(), bookItemViewIds[i]);
                    HorSingleBookVoteView view = (HorSingleBookVoteView) itembook;
                    view.setVoteButtonText(ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_tv_no_ticket));
                    view.setVoteButtonEnable(false);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void attachView() {
        CardTitle titleView = (CardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.title_view);
        titleView.setCardTitle(0, mServerTitle, mPromotionName, null);

        List<Item> itemList = getItemList();
        // Only the first three items are bound; views without an item keep whatever visibility
        // they already had.
        for (int i = 0; itemList != null && i < itemList.size() && i < bookItemViewIds.length; i++) {
            final VoteBookItem bookItem = (VoteBookItem) itemList.get(i);
            final HorSingleBookVoteView voteView = (HorSingleBookVoteView) ViewHolder.findCachedView(getCardRootView(), bookItemViewIds[i]);
            voteView.setVisibility(View.VISIBLE);
            bindBookItem(voteView, bookItem, i);
        }

        // An empty list skips the button setup, the profile request and all exposure statistics.
        if (itemList != null && itemList.size() > 0) {
            if (LoginManager.isLogin()) {
                // The field may still hold null from construction time, before the user logged in.
                if (loginUser == null) {
                    loginUser = LoginManager.getLoginUser();
                }
                if (loginUser != null) {
                    if (loginUser.getPayType(ReaderApplication.getApplicationImp()) > 0) {
                        updateVoteButtons(true);
                    } else {
                        updateVoteButtons(false);
                    }
                } else {
                    updateVoteButtons(false);
                }
                // The flag is cleared before the request is sent, so repeated attachView calls do
                // not queue duplicates while one is in flight.
                if (needProfileRequest) {
                    needProfileRequest = false;
                    requestLoginProfile();
                }
            } else {
                // Logged-out users get enabled buttons, so a click leads into the login flow in
                // checkLoginThenVote.
                updateVoteButtons(true);
            }
            // The inherited sequence is set to the current time just before the column and item
            // exposures are reported.
            sequence = System.currentTimeMillis();
            statColumnExposure();
            statVoteItemsSecond(itemList);
        }
    }

    @Override
    protected boolean parseData(final JSONObject jsonObject) throws Exception {
        // Clearing first makes a second parse replace the items instead of appending to them.
        getItemList().clear();
        mServerTitle = jsonObject.optString("title");
        mPromotionName = jsonObject.optString("pushName");
        JSONArray items = jsonObject.optJSONArray("list");
        // Every entry becomes an item, even beyond the three that are displayed.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject itemJson = items.optJSONObject(i);
            VoteBookItem bookItem = new VoteBookItem();
            bookItem.parseData(itemJson);
            addItem(bookItem);
        }

        // Returns true only for a non-empty list; a missing or empty "list" yields false with the
        // item list left empty.
        if (items != null && items.length() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.book_column_three_with_button_card_layout;
    }

    /**
     * A book item that also holds the weekly ticket count, read from "rTicketWeek" (0 when absent)
     * and incremented locally after a successful vote.
     */
    class VoteBookItem extends BookItem {
        public int weekTicketCount;

        /**
         * Instances are created only by this card's parseData.
         */
        private VoteBookItem() {}

        @Override
        public void parseData(final JSONObject item) {
            super.parseData(item);
            weekTicketCount = item.optInt("rTicketWeek");
        }
    }
}
