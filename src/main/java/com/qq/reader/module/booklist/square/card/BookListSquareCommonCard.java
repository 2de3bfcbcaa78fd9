/*
 * Shows one book list as a card and reports its stats. parseData fills bookList, statParams and
 * kols from one JSON entry. attachView then binds that data into a SingleBookListInfo view, so
 * parsing must come first. A tap opens the detail page. When the type is "from_my_collection", a
 * long press opens a delete dialog whose task notifies removedListener. The type string passed to
 * the constructor (returned by getType) chooses which exposure and click events are sent.
 */
package com.qq.reader.module.booklist.square.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.common.Honour;
import com.qq.reader.module.booklist.square.view.DeleteDialog;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerBookListIncludeThisBookPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerFavouritePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeStatServerPage;
import com.qq.reader.module.feed.data.impl.IHandleListener;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTask;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListSquareCommonCard extends BaseCard {
    /**
     * Set by parseData and read by the view, the click handlers and the stats; null until a parse
     * has run.
     */
    private BookList bookList;
    private int index;
    private String kols;
    /**
     * Called with this card once the remove task has run, so its owner can take the card off the
     * page.
     */
    private IHandleListener removedListener;
    /**
     * Raw "stat_params" text from the reply. It is passed to the detail page and sent with
     * "classics" events.
     */
    private String statParams;

    public BookListSquareCommonCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
    }

    /**
     * Builds the task given to DeleteDialog: the base run goes first, then the listener is told
     * which card was removed. With no listener set, nothing further happens.
     */
    private ReaderTask createRemoveTask() {
        return new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                if (BookListSquareCommonCard.this.removedListener != null) {
                    BookListSquareCommonCard.this.removedListener.onHandle(BookListSquareCommonCard.this);
                }
            }
        };
    }

    /**
     * Exposure stats are sent only for square types. Collection, his, author and include types
     * return at once. Type codes are classics "0" (which also sends a StatisticsManager event
     * carrying statParams), most_new "1", most_hot "2"; any other type gives "" and sends no
     * event_D333. Example: "most_new" with two honours gives origin "1", type "1" and the list id.
     */
    private void statBookListShow() {
        String str;
        if (!"from_my_collection".equals(getType()) && !"his_book_list".equals(getType()) && !"author_book_list".equals(getType()) && !"include_this_book".equals(getType())) {
            if ("classics".equals(getType())) {
                HashMap hashMap = new HashMap();
                hashMap.put("event_booklistsquare_exposure", this.statParams);
                StatisticsManager.getInstance().reportEvent("event_booklistsquare_exposure", hashMap, 114, false);
                str = "0";
            } else if ("most_new".equals(getType())) {
                str = "1";
            } else {
                str = "most_hot".equals(getType()) ? "2" : "";
            }
            // origin is "1" for a book list with honours, "2" otherwise
            BookList bookList2 = this.bookList;
            String origin = "1";
            if (bookList2 == null || bookList2.getHonors() == null || this.bookList.getHonors().size() <= 0) {
                origin = "2";
            }
            HashMap hashMap2 = new HashMap();
            hashMap2.put("origin", origin);
            // event_D333 needs both a type code and a parsed list. The id is made text through the
            // StringBuilder, so 123 becomes "123".
            if (!TextUtils.isEmpty(str) && this.bookList != null) {
                hashMap2.put("type", str);
                StringBuilder sb = new StringBuilder();
                sb.append(this.bookList.getBookListId());
                sb.append("");
                hashMap2.put("id", sb.toString());
                RDM.stat("event_D333", hashMap2, ReaderApplication.getApplicationImp());
            }
        }
    }

    /**
     * True only when the bound page is a NativeStatServerPage whose stat flag is set.
     */
    private boolean isStatServerPage() {
        getBindPage();
        if (!(getBindPage() instanceof NativeStatServerPage)) {
            return false;
        }
        return ((NativeStatServerPage) getBindPage()).getStatFlag();
    }

    /**
     * Works like statBookListShow but sends click events. Each of the four non-square types has
     * its own event, and the square types send event_D252 under the same origin and type rules.
     */
    private void statBookListClick() {
        String str;
        // For this type the bound page must be a NativeServerFavouritePage, or the cast throws
        // ClassCastException.
        if ("from_my_collection".equals(getType())) {
            ((NativeServerFavouritePage) getBindPage()).reportItemClick("0");
        } else if ("his_book_list".equals(getType())) {
            RDM.stat("event_D287", null, ReaderApplication.getApplicationImp());
        } else if ("author_book_list".equals(getType())) {
            RDM.stat("event_D292", null, ReaderApplication.getApplicationImp());
        } else if ("include_this_book".equals(getType())) {
            RDM.stat("event_D297", null, ReaderApplication.getApplicationImp());
        } else {
            if ("classics".equals(getType())) {
                HashMap hashMap = new HashMap();
                hashMap.put("event_booklistsquare_click", this.statParams);
                StatisticsManager.getInstance().reportEvent("event_booklistsquare_click", hashMap, 114, false);
                str = "0";
            } else if ("most_new".equals(getType())) {
                str = "1";
            } else {
                str = "most_hot".equals(getType()) ? "2" : "";
            }
            BookList bookList2 = this.bookList;
            String origin = "1";
            if (bookList2 == null || bookList2.getHonors() == null || this.bookList.getHonors().size() <= 0) {
                origin = "2";
            }
            HashMap hashMap2 = new HashMap();
            hashMap2.put("origin", origin);
            if (!TextUtils.isEmpty(str) && this.bookList != null) {
                hashMap2.put("type", str);
                StringBuilder sb = new StringBuilder();
                sb.append(this.bookList.getBookListId());
                sb.append("");
                hashMap2.put("id", sb.toString());
                RDM.stat("event_D252", hashMap2, ReaderApplication.getApplicationImp());
            }
        }
    }

    public void setIndex(int i) {
        this.index = i;
    }

    /**
     * After the base parsing, mCardStatInfo is swapped for a new one built from an empty string,
     * which drops whatever the base set.
     */
    @Override
    protected void analysisStatData(JSONObject jSONObject) {
        super.analysisStatData(jSONObject);
        this.mCardStatInfo = new CardStatInfo("");
    }

    @Override
    public void attachView() {
        SingleBookListInfo singleBookListInfo = (SingleBookListInfo) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_list_info);
        singleBookListInfo.setVisibility(View.VISIBLE);
        // Reads bookList, so parseData must have succeeded before the view is attached.
        singleBookListInfo.setViewData(this.bookList);
        // A tap opens the detail page for this list's id with statParams. It then sends the
        // type-specific click stat and a generic "jump" item click keyed by booklist_id.
        singleBookListInfo.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                JumpActivityUtil.goBookListDetail(BookListSquareCommonCard.this.getEvnetListener().getFromActivity(), BookListSquareCommonCard.this.bookList.getBookListId(), BookListSquareCommonCard.this.statParams, null);
                BookListSquareCommonCard.this.statBookListClick();
                String str = "jump";
                BookListSquareCommonCard bookListSquareCommonCard2 = BookListSquareCommonCard.this;
                bookListSquareCommonCard2.statItemClick(str, "booklist_id", "" + BookListSquareCommonCard.this.bookList.getBookListId(), -1);
            }
        });
        // Only collection cards get the long press. The cancel URL is fixed when the view is
        // bound; for id 42 it is CANCEL_COLLECT_URL followed by "?bsid=42".
        if ("from_my_collection".equals(getType())) {
            final String str = OldServerUrl.BookListUrl.CANCEL_COLLECT_URL + "?bsid=" + this.bookList.getBookListId();
            singleBookListInfo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new DeleteDialog(BookListSquareCommonCard.this.getEvnetListener().getFromActivity(), BookListSquareCommonCard.this.createRemoveTask(), str).show();
                    // Returning true consumes the long press, so no tap follows on release.
                    return true;
                }
            });
        }
        View findCachedView = ViewHolder.findCachedView(getCardRootView(), R.id.localstore_adv_divider);
        // The divider is hidden when this card directly follows the head card, matched by simple
        // class name, or is first on the page. Otherwise it is shown.
        if (BookListSquareHeadCard.class.getSimpleName().equals(this.mLastCardName) || getPosition() == 0) {
            findCachedView.setVisibility(View.GONE);
        } else {
            findCachedView.setVisibility(View.VISIBLE);
        }
        // Both exposure paths run on every attachView, so binding the view again reports again.
        statBookListShow();
        cardExposure();
    }

    /**
     * After the base exposure, a "jump" item exposure keyed by booklist_id is sent in two cases:
     * the page is an include-this-book page, or it is a stat server page with its flag on. Nothing
     * is sent while bookList is null.
     */
    @Override
    public void cardExposure() {
        super.cardExposure();
        if (getBindPage() != null && (getBindPage() instanceof NativeServerBookListIncludeThisBookPage)) {
            BookList bookList2 = this.bookList;
            if (bookList2 != null) {
                String uiName = "jump";
                statItemExposure(uiName, "booklist_id", "" + bookList2.getBookListId(), -1);
            }
        } else if (isStatServerPage()) {
            BookList bookList3 = this.bookList;
            if (bookList3 != null) {
                String uiName = "jump";
                statItemExposure(uiName, "booklist_id", "" + bookList3.getBookListId(), -1);
            }
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.search_book_list_card;
    }

    /**
     * Each call builds a new BookList that replaces the last one. The entry must contain a
     * "creator" object and a "bids" array; if either is absent, the calls on it throw and
     * parseData ends through its throws clause.
     */
    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        this.bookList = new BookList();
        // optLong gives 0 when "id" is absent, and the card id becomes "0".
        Long valueOf = jSONObject.optLong("id");
        this.bookList.setBookListId(valueOf);
        setCardId("" + valueOf);
        this.bookList.setTitle(jSONObject.optString("sheetName"));
        // HTML is stripped from the intro before it is stored, and from honour titles below as
        // well.
        this.bookList.setDes(ReplyUtil.stripHtml(jSONObject.optString("sheetIntro")));
        JSONObject optJSONObject = jSONObject.optJSONObject("creator");
        this.bookList.setBookListAuthorName(optJSONObject.optString("name"));
        this.bookList.setBookListAuthorAvator(optJSONObject.optString("icon"));
        this.bookList.setHaveHonor(optJSONObject.optInt("haveHonor", 0));
        this.bookList.setCollectCount(jSONObject.optString("storeNum"));
        this.bookList.setBookNum(jSONObject.optInt("bookNum", 0));
        JSONArray optJSONArray = jSONObject.optJSONArray("bids");
        ArrayList arrayList = new ArrayList();
        // Each bids entry becomes one BookListBook holding its bid and type.
        for (int i = 0; i < optJSONArray.length(); i++) {
            JSONObject optJSONObject2 = optJSONArray.optJSONObject(i);
            BookListBook bookListBook = new BookListBook();
            bookListBook.setBookId(optJSONObject2.optLong("bid"));
            bookListBook.setBookType(optJSONObject2.optInt("type"));
            arrayList.add(bookListBook);
        }
        this.bookList.setBookListModelList(arrayList);
        JSONArray optJSONArray2 = jSONObject.optJSONArray("honors");
        // Honours are set only when the array has entries. When they stay unset, the stat methods
        // send origin "2".
        if (optJSONArray2 != null && optJSONArray2.length() > 0) {
            ArrayList arrayList2 = new ArrayList();
            for (int i2 = 0; i2 < optJSONArray2.length(); i2++) {
                arrayList2.add(new Honour(ReplyUtil.stripHtml(optJSONArray2.optJSONObject(i2).optString("title")), optJSONArray2.optJSONObject(i2).optInt("type", 0)));
            }
            this.bookList.setHonors(arrayList2);
        }
        this.bookList.setRecommendReason(jSONObject.optString("recommendDesc"));
        JSONObject optJSONObject3 = jSONObject.optJSONObject("creator");
        if (optJSONObject3 != null) {
            this.kols = optJSONObject3.optString("kols");
        }
        // optString gives "" when stat_params is absent.
        this.statParams = jSONObject.optString("stat_params");
        return true;
    }

    /**
     * Replaces the listener the remove task calls; passing null stops notifications.
     */
    public void setIRemovedListener(IHandleListener iHandleListener) {
        this.removedListener = iHandleListener;
    }
}
