/*
 * Footer card that loads further paragraph comments page by page and holds the latest batch as
 * ChapterEndParagraphCommentCards. parseData works out how many notes remain and finishes the
 * request URL. A tap on the footer sends a request with the current cursor, and the response
 * updates the cursor, builds cards and recomputes the remaining count. Footer state changes run on
 * the main looper. After each load the card signals the page's event listener with its identity
 * key, so the new cards can be fetched through getCards.
 */
package com.qq.reader.module.sns.chaptercomment.paragraphtab.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.xx.reader.R;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderNetTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphCommentMoreCard extends BaseCard {

    /**
     * Holds only the most recent batch; each successful load clears it first.
     */
    private List<BaseCard> cards;
    /**
     * Built in two steps: the constructor adds the book, chapter and paragraph ids, and parseData
     * adds the paragraph offset and a trailing cursor=. Each request then only appends the current
     * cursor.
     */
    private StringBuilder url;
    private String bookName;
    private String originText;
    private int loginPermission;

    /**
     * One of the STATE values. It decides the footer text and whether a tap starts a request.
     */
    private int loadState;
    private String cursor;
    private int remainCount; //剩余评论数量
    /**
     * Format string from resources, filled with remainCount for the tap-for-more label.
     */
    private String moreFormat;
    /** The key the card's "more" request carries, so its listener finds this card again. */
    private final long hashcode = System.identityHashCode(this);
    private interface STATE {
        int CLICK_MORE = 0;
        int LOADING = 1;
        int END = 2; //已加载全部
        int FAILD = 3; //加载失败
    }

    public ParagraphCommentMoreCard(NativeBasePage bindPage, String name, long bookId, long chapterId,long paragraphOffset) {
        super(bindPage, name);
        this.cards = new ArrayList<BaseCard>();
        // Starts as END, so if parseData finds nothing left, the footer stays hidden and taps are
        // ignored.
        this.loadState = STATE.END;
        this.remainCount = 0;
        this.cursor = "";
        url = new StringBuilder(OldServerUrl.BASE_URL);
        url.append("paraComment/getParagraphNoteList/note?");
        url.append("bid=").append(bookId);
        url.append("&cid=").append(chapterId);
        url.append("&uuid=").append(paragraphOffset);
    }

    /**
     * Runs the request on the task handler. The connection error path and the JSON parse failure
     * path both switch the footer to the retry state. A successful body stores the new cursor
     * before cards are built.
     */
    private void loadMoreNotes(){
        ReaderNetTask task = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                showLoadFailed();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String response, long value) {
                try {
                    JSONObject body = new JSONObject(response);
                    cursor = body.optString("cursor");
                    JSONArray array = body.optJSONArray("notelist");
                    // If hasNext is false, appendCards later sets the remaining count to 0
                    // regardless of the arithmetic.
                    boolean hasNext = body.optInt("hasNext") > 0;

                    if (array != null) {
                        appendCards(array,hasNext);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoadFailed();
                }
            }
        });
        task.setUrl(url.toString() + cursor);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Copies the quoted text, book name and permission into each note under the keys the card
     * model reads. It then builds one bound card per note that shares this card's event listener.
     */
    private void appendCards(JSONArray notelist,boolean hasNext){
        cards.clear();
        for (int i=0,len=notelist.length();i<len;i++) {
            JSONObject note = notelist.optJSONObject(i);

            try {
                note.put("JSON_KEY_ORIGIN_TEXT", originText);
                note.put("JSON_KEY_BOOK_NAME", bookName);
                note.put("JSON_KEY_LOGIN_USER_PERMISSION", loginPermission);
            } catch (JSONException ignore) {
                ignore.printStackTrace();
            }

            ChapterEndParagraphCommentCard card = new ChapterEndParagraphCommentCard(getBindPage(), "PARA_REPLY", 0);
            card.bindViewModel(new ChapterEndParagraphCommentCardModel());
            card.fillData(note);
            card.setEventListener(getEvnetListener());
            cards.add(card);
        }
        // Example: count 25 with 10 shown leaves 15, and a batch of 10 then gives 5, so the label
        // offers 5 more. If the server sends hasNext 0, the count becomes 0 and the footer ends.
        remainCount -= cards.size();
        if (!hasNext) {
            remainCount = 0;
        }
        refreshAfterLoad();
    }

    /**
     * Does nothing before a view exists. Otherwise it resets to text shown and spinner hidden,
     * then applies the state: spinner with loading text, the formatted more label with a stat
     * binding, retry text, or hidden text for END.
     */
    private void updateFooterView(){
        View cardRoot = getCardRootView();
        if (cardRoot == null) return;

        ProgressBar bar = (ProgressBar) ViewHolder.findCachedView(cardRoot, R.id.listview_footer_progressbar);
        TextView txt = (TextView) ViewHolder.findCachedView(cardRoot, R.id.tv_card_more);
        cardRoot.setVisibility(View.VISIBLE);
        txt.setVisibility(View.VISIBLE);
        bar.setVisibility(View.GONE);

        if (loadState == STATE.LOADING) {
            txt.setText("加载中");
            bar.setVisibility(View.VISIBLE);
        } else if (loadState == STATE.CLICK_MORE){
            txt.setText(String.format(moreFormat, remainCount));
            StatisticsBinder.bindStat(txt, new DefaultItemStat());
        } else  if (loadState == STATE.FAILD) {
            txt.setText("加载失败,点击重试");
        } else {
            txt.setVisibility(View.GONE);
        }
    }

    private void refreshAfterLoad(){
        // Posting to the main looper runs the state change and footer update on the UI thread,
        // also when the card's view is gone (the footer then updates on the next attach).
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Recomputed from remainCount, so a load that leaves nothing goes to END and later
                // taps are ignored.
                loadState = remainCount > 0 ? STATE.CLICK_MORE : STATE.END;
                updateFooterView();

                Bundle bundle = new Bundle();
                // The event listener gets function type 1 with this card's key, and isSameHashcode
                // lets the receiver match that key back to this card.
                bundle.putInt("key_function_type", 1);
                bundle.putLong("bundle_key_card_key", hashcode);
                getEvnetListener().doFunction(bundle);
            }
        });
    }

    /**
     * FAILD keeps the footer clickable, so a tap resends the request with the unchanged cursor.
     */
    private void showLoadFailed(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadState = STATE.FAILD;
                updateFooterView();
            }
        });
    }

    public List<BaseCard> getCards() {
        return cards;
    }

    public boolean isSameHashcode(long hashcode) {
        return  hashcode == this.hashcode;
    }

    /**
     * Must be called before a load, because appendCards copies these values into every note.
     */
    public void setOriginalInfo(String originText, String bookName,int loginPermission) {
        this.originText = originText;
        this.bookName = bookName;
        this.loginPermission = loginPermission;
    }

    @Override
    public void attachView() {
        View cardRootView = this.getCardRootView();
        if(cardRootView == null) return;

        cardRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a request or after the end are ignored. The request goes out before
                // the state becomes LOADING, and its result is applied later on the main looper.
                if (loadState == STATE.LOADING || loadState == STATE.END) return;
                loadMoreNotes();
                loadState = STATE.LOADING;
                updateFooterView();

                EventTrackAgent.onClick(v);
            }
        });
        updateFooterView();
    }

    /**
     * Needs the event listener's activity for the format string. Example: count 25 with a notelist
     * of 10 gives remainCount 15, state CLICK_MORE and a true result. Count 10 with 10 notes
     * leaves the state at END and returns false.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        moreFormat = getEvnetListener().getFromActivity().getString(R.string.more_paragraph_comment);
        int total = jsonObject.optInt("count");
        cursor = jsonObject.optString("cursor");
        int paragraph = jsonObject.optInt("paragraph");
        JSONArray array = jsonObject.optJSONArray("notelist");
        int finished = array != null ? array.length() : 0;

        remainCount = total - finished;
        if (remainCount > 0) {
            loadState = STATE.CLICK_MORE;
        }

        url.append("&paragraphOffset=").append(paragraph).append("&cursor=");

        return loadState != STATE.END;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_praragraphcomment_more;
    }
}
