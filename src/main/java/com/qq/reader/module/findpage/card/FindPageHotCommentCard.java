/*
 * Renders a discovery-page card listing up to three books, each with comment, fan and rank figures
 * and a sign-in button, and keeps each book's sign status in sync after the user returns from
 * another screen. parseData fills the icon, title and book list from the card JSON, and attachView
 * rebuilds every view from those fields each time it runs. When an activity result with request
 * code 20201 carries a book id, requestCommentZone sends that id in a comment-zone network task.
 * The response is applied on the UI thread: it updates the matching book, rewrites the raw card
 * JSON kept in cardTitle, queues a database write of it and redraws the card.
 */
package com.qq.reader.module.findpage.card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.protocol.DiscoveryCommentZoneTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.findpage.data.DataConstans;
import com.qq.reader.module.findpage.data.FindPageDBManager;
import com.qq.reader.module.findpage.entity.FindPageBookInfo;
import com.qq.reader.module.sns.fansclub.dialog.FansSignInHelper;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPageHotCommentCard extends FindPageBaseCard {
    private String iconUrl;
    private String title;
    /**
     * Books parsed from the card's list; set by parseData, read by attachView and the sign-status
     * methods, and changed in place when a new sign status arrives.
     */
    private List<FindPageBookInfo> bookInfos;

    /**
     * cardTitle receives the raw card JSON and cardSubtitle the card id, not display text;
     * updateSignStatus parses cardTitle back and passes cardSubtitle and sourceId with it to
     * FindPageDBManager.updateData.
     */
    public FindPageHotCommentCard(NativeBasePage bindPage, String cardId, String cardTag, int cardStyle, String originalJson) {
        super(bindPage, cardId);
        this.sourceId = cardTag;
        this.cardStyle = cardStyle;
        this.cardTitle = originalJson;
        this.cardSubtitle = cardId;
    }


    @Override
    public int getResLayoutId() {
        return R.layout.findpage_hot_comment_card_layout;
    }

    @Override
    public void attachView() {
        LinearLayout linearLayout = (LinearLayout) getCardRootView();
        // Nothing is drawn until the card root view exists; applySignStatusResponse makes the same
        // check before calling this method again.
        if (linearLayout == null) return;
        linearLayout = linearLayout.findViewById(R.id.rootview);
        // The container is cleared first so that a redraw after a sign-status update replaces the
        // rows instead of adding a second set.
        linearLayout.removeAllViews();

        // The header is inflated with no parent and then added, so the icon and title lookups
        // below on the container find the views inside it.
        View titleLayout = getEvnetListener().getFromActivity().getLayoutInflater().inflate(R.layout.book_square_column_title, null);
        linearLayout.addView(titleLayout);

        ImageView mTagIcon = linearLayout.findViewById(R.id.iv_card_icon);
        TextView mTitle = linearLayout.findViewById(R.id.tv_card_title);
        if (!TextUtils.isEmpty(iconUrl)) {
            YWImageLoader.loadImage(mTagIcon, iconUrl, YWImageOptionUtil.getInstance().defaultConfig());
        }
        // An empty or missing title, which optString in parseData turns into an empty string,
        // falls back to a fixed default heading.
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        } else {
            mTitle.setText("书架热评区");
        }

        // at most three books are shown
        for (int i = 0; i < bookInfos.size(); i++) {
            // Only indices 0 to 2 get a row, and null entries get none, so a list of five whose
            // second item is null shows rows for indices 0 and 2 only.
            if (i > 2) continue;
            View bookItemView = getEvnetListener().getFromActivity().getLayoutInflater().inflate(R.layout.findpage_hot_item_info, null);
            if(bookInfos.get(i) != null){
                bindBookItem(i, bookInfos.get(i), bookItemView);
                linearLayout.addView(bookItemView);
            }


        }

        // The footer button depends on the raw list size, counted before nulls are skipped, so it
        // can appear beside fewer than three rows; tapping it opens the comment zone and records
        // an event.
        if (bookInfos.size() >= 3) {
            View layout = getEvnetListener().getFromActivity().getLayoutInflater().inflate(R.layout.find_card_single_text_layout, null);

            layout.findViewById(R.id.concept_info_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JumpActivityUtil.goCommentZone(getEvnetListener().getFromActivity(), null, new JumpActivityParameter());
                        RDM.stat("event_C314", null, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventTrackAgent.onClick(v);
                }
            });

            linearLayout.addView(layout);

            RDM.stat("event_C313", null, ReaderApplication.getApplicationImp());
        }
        // Recorded on every attachView call, including each redraw triggered by a sign-status
        // response.
        RDM.stat("event_Z184", null, ReaderApplication.getApplicationImp());

        View dividerLayout = ViewHolder.get(getCardRootView(), R.id.card_divider);
        if (dividerLayout != null) {
            ArrayList<String> ids = new ArrayList<>();
            // newTopicCardTag is the only id passed to setVisibilityByLastCard, which decides
            // whether this card's divider shows.
            ids.add(DataConstans.newTopicCardTag);
            setVisibilityByLastCard(dividerLayout, ids);
        }
    }

    /**
     * Binds one row; pos is the book's index in bookInfos, and the row's click handlers capture
     * bookInfo, so later status changes made on the same object are seen when clicked.
     */
    private void bindBookItem(int pos, final FindPageBookInfo bookInfo, View itemView) {
        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_book_cover);
        ImageView cornerMaker = (ImageView) itemView.findViewById(R.id.comment_book_type_icon);
        View divideLine = itemView.findViewById(com.xx.pay.R.id.line);

        TextView tvBookName = (TextView) itemView.findViewById(R.id.tv_book_name);

        TextView tvBookCommentPreTitle = (TextView) itemView.findViewById(R.id.tv_book_comment_tag);
        TextView tvBookComment = (TextView) itemView.findViewById(R.id.tv_book_comment_num);

        TextView tvBookFansTag = (TextView) itemView.findViewById(R.id.tv_book_fans_tag);
        TextView tvBookFans = (TextView) itemView.findViewById(R.id.tv_book_fans_num);

        TextView tvBookRankTag = (TextView) itemView.findViewById(R.id.tv_book_rank_tag);
        TextView tvBookRank = (TextView) itemView.findViewById(R.id.tv_book_rank_num);

        final TextView tvEnterClub = (TextView) itemView.findViewById(R.id.tv_enter_club);

        // Index 2 is the last row that can be drawn, so its bottom line is hidden; indices 0 and 1
        // keep it.
        if (pos == 2) {
            divideLine.setVisibility(View.GONE);
        } else {
            divideLine.setVisibility(View.VISIBLE);
        }

        YWImageLoader.loadImage(imageView, loadCoverUrl(bookInfo.getBookId(), bookInfo.getBookType()), YWImageOptionUtil.getInstance().defaultConfig());
        tvBookName.setText(bookInfo.getTitle());
        // A count of -1 marks a missing figure. For comments only the number is hidden and the
        // label is blanked, while fans hide both views; rank hides both for any negative value.
        if (bookInfo.getCommentCount() == -1L) {
            tvBookCommentPreTitle.setText("");
            tvBookComment.setVisibility(View.GONE);
        } else {
            tvBookCommentPreTitle.setText("书评");
            tvBookComment.setVisibility(View.VISIBLE);
            tvBookComment.setText(StringFormatUtil.formatNumber(bookInfo.getCommentCount()));
        }

        if (bookInfo.getFansCount() == -1L) {
            tvBookFansTag.setVisibility(View.GONE);
            tvBookFans.setVisibility(View.GONE);
        } else {
            tvBookFansTag.setVisibility(View.VISIBLE);
            tvBookFans.setVisibility(View.VISIBLE);

            tvBookFans.setText(StringFormatUtil.formatNumber(bookInfo.getFansCount()));
        }

        if (bookInfo.getActiveRank() < 0L) {
            tvBookRankTag.setVisibility(View.GONE);
            tvBookRank.setVisibility(View.GONE);
        } else {
            tvBookRankTag.setVisibility(View.VISIBLE);
            tvBookRank.setVisibility(View.VISIBLE);

            tvBookRank.setText(StringFormatUtil.formatNumber(bookInfo.getActiveRank()));
        }

        // Book type 3 shows the corner marker; the same type also picks the cover URL builder in
        // loadCoverUrl.
        if (bookInfo.getBookType() == 3) {
            cornerMaker.setVisibility(View.VISIBLE);
        } else {
            cornerMaker.setVisibility(View.GONE);
        }


        // When logged in, sign statuses 1 and 2 each get their own label and any other value gets
        // the enter label; a logged-out user always sees the status-1 label.
        if (LoginManager.isLogin()) {
            if (bookInfo.getSignStatus() == 1) {
                tvEnterClub.setText("打卡");
            } else if (bookInfo.getSignStatus() == 2) {
                tvEnterClub.setText("补签");
            } else {
                tvEnterClub.setText("进圈");
            }
        } else {
            tvEnterClub.setText("打卡");
        }

        StatisticsBinder.bindStatistical(tvEnterClub, bookInfo);
        StatisticsBinder.bindStatistical(itemView, bookInfo);

        tvEnterClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch goes by the label now shown, not by the stored status, so any label
                // other than the enter label takes the login check.
                String btnText = tvEnterClub.getText().toString();
                if (!"进圈".equals(btnText)) {
                    if (LoginManager.isLogin()) {
                        // The logged-in path passes the stored status to FansSignInHelper without
                        // a try block, unlike the other two calls to it in this method.
                        FansSignInHelper.handleSignIn(bookInfo.getSignStatus());
                    } else {
                        // The login follow-up task does nothing after login, so the user must tap
                        // again; the host activity is cast to ReaderBaseActivity to start the
                        // login.
                        ILoginNextTask linginNextTask = new ILoginNextTask() {
                            @Override
                            public void onNextStep(int state) {

                            }
                        };
                        if (getEvnetListener() != null) {
                            ReaderBaseActivity activity = (ReaderBaseActivity) (getEvnetListener().getFromActivity());
                            if (activity != null) {
                                activity.setLoginNextTask(linginNextTask);
                                activity.startLogin();
                            }
                        }

                    }
                    // Event C335 is recorded for both the logged-in and the logged-out path, but
                    // not when the enter label is tapped.
                    RDM.stat("event_C335", null, ReaderApplication.getApplicationImp());
                } else {
                    try {
                        FansSignInHelper.handleSignIn(bookInfo.getSignStatus());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A tap anywhere on the row also runs the sign-in helper with the stored
                    // status, then records event Z185 with the book id as a string.
                    FansSignInHelper.handleSignIn(bookInfo.getSignStatus());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, String> params = new HashMap<>();
                params.put("bid", bookInfo.getBookId() + "");
                RDM.stat("event_Z185", params, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * Appends one object per id with keys bids and type and returns the same array it was given.
     * For example, ids ["123"] with type 0 append {"bids":"123","type":0}; a null array or id list
     * returns the array unchanged.
     */
    private JSONArray appendBids(JSONArray bookArray, List<String> bids, int type) throws JSONException {
        if (bookArray == null || bids == null) {
            return bookArray;
        }
        Iterator<String> iterator = bids.iterator();
        while (iterator.hasNext()) {
            JSONObject bookJson = new JSONObject();
            bookJson.put("bids", iterator.next());
            bookJson.put("type", type);
            bookArray.put(bookJson);
        }
        return bookArray;
    }

    /**
     * Parses cardTitle, sets signStatus on the first data.list item whose bid matches, and writes
     * the text back into cardTitle even when no item matched. A missing data object returns before
     * any write.
     */
    private void updateSignStatus(long bid, int signStatus) {
        try {
            JSONObject result = new JSONObject(this.cardTitle);
            JSONObject jSONData = result.optJSONObject("data");
            if (jSONData == null) {
                return;
            }
            JSONArray list = jSONData.optJSONArray("list");
            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        if (item.optLong("bid") == bid) {
                            item.put("signStatus", signStatus);
                            break;
                        }
                    }

                }
            }
            this.cardTitle = result.toString();
            // persist the updated card json
            ReaderDBTask dBTask = new ReaderDBTask() {
                @Override
                public void run() {
                    super.run();
                    FindPageDBManager.getInstance().updateData(cardSubtitle, sourceId, cardTitle);
                }
            };
            ReaderTaskHandler.getInstance().addTask(dBTask);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the first zonelist entry is used. A missing bid or signStatus reads as 0, and a parse
     * error leaves the card unchanged.
     */
    private void applySignStatusResponse(String resp) {
        if (TextUtils.isEmpty(resp)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(resp);
            JSONArray list = result.optJSONArray("zonelist");
            if (list != null && list.length() > 0) {
                JSONObject item = list.getJSONObject(0);
                long bookId = item.optLong("bid");
                int signStatus = item.optInt("signStatus");
                if (bookInfos != null && bookInfos.size() > 0) {
                    for (int j = 0; j < bookInfos.size(); j++) {
                        // Each matching book gets the status in memory first and then in the
                        // stored JSON; the loop stops at the first match.
                        if (bookInfos.get(j).getBookId() == bookId) {
                            bookInfos.get(j).setSignStatus(signStatus);
                            updateSignStatus(bookId, signStatus);
                            break;
                        }
                    }
                }
                // The card redraws whenever its root view exists, even if no loaded book matched
                // the returned bid.
                if (getCardRootView() != null) {
                    attachView();
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Types 1, 2 and 3 each use a different cover URL builder, and type 3 is sized 41 by 54 dp
     * converted to pixels; any other type returns an empty string.
     */
    private String loadCoverUrl(long bookId, int bookType) {
        switch (bookType) {
            case 1:
                return UniteCover.getCoverUrl(bookId);
            case 2:
                return Utility.getCoverUrl(bookId, false, 150);
            case 3:
                return Utility.getSizedCoverUrl(bookId, YWCommonUtil.dpToPx(41.0F), YWCommonUtil.dpToPx(54.0F));
        }
        return "";
    }

    /**
     * Builds the request body for one book, and only when that id is among the loaded books. The
     * comma appended with the id is removed again, so bookId 123 gives
     * {"bookInfos":[{"bids":"123","type":0}]}; an unknown id gives {"bookInfos":[]}.
     */
    private String buildBookInfoJson(long bookId) {
        try {
            JSONArray bookArray = new JSONArray();
            if (this.bookInfos != null && this.bookInfos.size() > 0) {

                List<String> filterBids = new ArrayList<>();
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < bookInfos.size(); i++) {
                    FindPageBookInfo bookInfo = bookInfos.get(i);
                    if(bookInfo.getBookId() == bookId){
                        stringBuilder.append(bookInfo.getBookId());
                        stringBuilder.append(",");
                        break;
                    }

                }
                if (!TextUtils.isEmpty(stringBuilder)) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    filterBids.add(stringBuilder.toString());
                }

                bookArray = appendBids(bookArray, filterBids, 0);
            }
            JSONObject object = new JSONObject();
            object.put("bookInfos", bookArray);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The empty string comes back only after a JSONException, and requestCommentZone then
        // sends nothing.
        return "";
    }

    @Override
    protected boolean parseData(JSONObject mCardRoot) throws Exception {
        // optString yields an empty string for a missing icon or title, which attachView treats as
        // absent.
        iconUrl = mCardRoot.optString("icon");
        title = mCardRoot.optString("title");
        JSONArray jsonArray = mCardRoot.optJSONArray("list");
        Gson gson = new Gson();
        bookInfos = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<FindPageBookInfo>>() {
        }.getType());


        // The card counts as valid only when Gson produced a non-empty book list.
        return bookInfos != null && !bookInfos.isEmpty();
    }

    /**
     * Posts the runnable to the host activity's UI thread; if the listener or its activity is
     * missing, the runnable is dropped without running.
     */
    private void runOnUiThread2(Runnable runnable) {
        if ((getEvnetListener() != null) && (getEvnetListener().getFromActivity() != null)) {
            getEvnetListener().getFromActivity().runOnUiThread(runnable);
        }
        return;
    }

    private void requestCommentZone(Handler handler, long bid) {
        String jsonstr = buildBookInfoJson(bid);
        if (!TextUtils.isEmpty(jsonstr)) {
            // The handler parameter only gates whether the response is applied; it is not used to
            // post anything.
            final DiscoveryCommentZoneTask mLoadCommentSignTask = new DiscoveryCommentZoneTask(new ReaderJSONNetTaskListener() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, final String response, long id) {
                    try {
                        if (handler != null) {
                            runOnUiThread2(new Runnable() {
                                @Override
                                public void run() {
                                    // Applied on the UI thread because it changes bookInfos and
                                    // may rebuild the card's views.
                                    applySignStatusResponse(response);
                                }
                            });
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask task, Exception exception) {

                }
            }, jsonstr);
            ReaderTaskHandler.getInstance().addTask(mLoadCommentSignTask);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Handler handler) {
        super.handleActivityResult(requestCode, resultCode, data, handler);
        // Only request code 20201 is handled. The bid extra is read through toString and
        // Long.valueOf, so it may arrive as a number or a string, and any failure is caught and
        // printed.
        if (requestCode == 20201) {
            try {
                Bundle extra = data.getExtras();
                if (extra != null) {
                    Object object1 = extra.get("bid");
                    requestCommentZone(handler, Long.valueOf(object1.toString()));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
