/*
 * Drives a filterable book list page. buildRequestUrl takes the BookAdvSortSelectModel stored
 * under "searchParams" in the bundle, and createSortAction turns its selected filters into the
 * KEY_ACTIONID and KEY_ACTIONTAG bundle strings before a NativeAction builds the URL. applyJson
 * parses the response's "info" object into a fresh sort model and stores it under "searchParams"
 * again, so the bundle carries filter state from one request to the next. The same object yields
 * the header title and help tip, and the whole "bookList" array goes into a single ListCard4Book.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.stat.newstat.IStat;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4Book;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForADVStack;
import com.qq.reader.module.bookstore.qnative.model.BookAdvSortSelectModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.ReaderApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfADVStack extends NativeStatServerPage implements IStat {
    private String helpTip;
    private String headerTitle;
    private BookAdvSortSelectModel sortSelectModel;
    /**
     * The raw "info" object from the last response; it is separate from the inherited IStatInfo
     * field of the same name, which getStatInfo returns.
     */
    private JSONObject statInfo;

    /** The help text of the filter page ("helpTip" of the response's stat info). */
    public String getHelpTipIntro() {
        return helpTip;
    }

    public NativeServerPageOfADVStack(Bundle bundle) {
        super(bundle);
    }

    @Override
    public JSONObject getJsonData() {
        return this.jsonData;
    }

    @Override
    protected IStatInfo createStatInfo(Bundle bundle) {
        String string = bundle.getString("KEY_ACTIONTAG", "");
        // Must run before super.createStatInfo so it sees the joined id: action id "3,7" and tag
        // ",-1,5,-1,-1,101" give "3,7&,-1,5,-1,-1,101".
        bundle.putString("KEY_JUMP_PAGEDID", bundle.getString("KEY_ACTIONID", "") + "&" + string);
        return super.createStatInfo(bundle);
    }

    @Override
    public IStatInfo getStatInfo() {
        return super.statInfo;
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        sb.append("listDispatch?");
        BookAdvSortSelectModel bookAdvSortSelectModel = (BookAdvSortSelectModel) bundle.getSerializable("searchParams");
        // Kept as the page's current model until applyJson replaces it with one parsed from the
        // response.
        this.sortSelectModel = bookAdvSortSelectModel;
        return createSortAction(bookAdvSortSelectModel, bundle).buildUrl(OldServerUrl.NATIVE_SERVER_URL, sb.toString());
    }

    @Override
    public void copyFrom(NativeBasePage nativeBasePage) {
        super.copyFrom(nativeBasePage);
        // The source must be a NativeServerPageOfADVStack, or the cast throws ClassCastException.
        NativeServerPageOfADVStack nativeServerPageOfADVStack = (NativeServerPageOfADVStack) nativeBasePage;
        this.sortSelectModel = nativeServerPageOfADVStack.sortSelectModel;
        this.statInfo = nativeServerPageOfADVStack.statInfo;
        this.helpTip = nativeServerPageOfADVStack.helpTip;
        // The inherited IStatInfo is copied separately, since it is a different field from the
        // JSON stat info above.
        super.statInfo = nativeServerPageOfADVStack.getStatInfo();
        this.headerTitle = nativeServerPageOfADVStack.headerTitle;
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        // Cards are cleared before the check, so a response without "bookList" leaves the page
        // empty and skips the expire time, version and filter updates.
        this.cards.clear();
        JSONArray optJSONArray = jSONObject.optJSONArray("bookList");
        if (optJSONArray == null) {
            return;
        }
        long optLong = jSONObject.optLong("expireTime");
        // expireTime arrives in seconds; 600 becomes 600000 milliseconds.
        setExpireTime(optLong * 1000);
        this.version = jSONObject.optInt("pagestamp");
        this.statInfo = jSONObject.optJSONObject("info");
        JSONObject jSONObject2 = this.statInfo;
        if (jSONObject2 != null) {
            String string = getArguments().getString("KEY_ACTIONTAG");
            this.sortSelectModel = new BookAdvSortSelectModel();
            this.sortSelectModel.parseData(this.statInfo, string);
            // Writing the model back makes the next buildRequestUrl rebuild the action from the
            // filters this response reported.
            getArguments().putSerializable("searchParams", this.sortSelectModel);
            String optString = this.statInfo.optString("totalCount", "");
            // An absent or empty total count leaves only the fixed header text; otherwise the
            // count is appended to it.
            if (TextUtils.isEmpty(optString)) {
                this.headerTitle = "\u7cbe\u5f69\u5185\u5bb9\u5168\u514d\u8d39";
            } else {
                this.headerTitle = "\u7cbe\u5f69\u5185\u5bb9\u5168\u514d\u8d39\uff08" + optString + "\u672c\uff09";
            }
            this.helpTip = this.statInfo.optString("helpTip");
            // The title is set at most once: a title already in the arguments, or an empty
            // "pagetitle", leaves the arguments unchanged.
            if (!getArguments().containsKey("LOCAL_STORE_IN_TITLE")) {
                String optString2 = jSONObject2.optString("pagetitle");
                if (!TextUtils.isEmpty(optString2)) {
                    getArguments().putString("LOCAL_STORE_IN_TITLE", optString2);
                }
            }
        }
        // The whole list becomes one card, also registered in cardMap under its id.
        BaseCard listCard4Book = new ListCard4Book(this, "bookList");
        listCard4Book.setEventListener(getEventListener());
        listCard4Book.fillData(optJSONArray);
        this.cards.add(listCard4Book);
        this.cardMap.put(listCard4Book.getCardId(), listCard4Book);
    }

    @Override
    public void onStatEvent(int i, int i2) {
        super.onStatEvent(i, i2);
        if (this.cards == null) {
            return;
        }
        int size = this.cards.size();
        // Exposes cards from i through i2 inclusive, clipped to the card count: i=1, i2=5 with
        // three cards exposes indexes 1 and 2. i must not be negative.
        while (i < size && i <= i2) {
            if (this.cards.get(i) != null) {
                this.cards.get(i).cardExposure();
            }
            i++;
        }
    }

    @Override
    protected void onStatFlagChanged(boolean z) {
        super.onStatFlagChanged(z);
    }

    /**
     * Builds the action from one of three sources. A given sort model rewrites both bundle
     * strings, and otherwise an existing KEY_ACTIONID is used as is. Failing both, a reader
     * preference of 1 or 2 becomes the action id.
     */
    public NativeAction createSortAction(BookAdvSortSelectModel bookAdvSortSelectModel, Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        // Default action tag; selected "state" and "word" filters overwrite the slot at their index.
        String[] split = ",-1,-1,-1,-1,101".split(",");
        if (bookAdvSortSelectModel != null) {
            for (int i = 0; i < bookAdvSortSelectModel.getSize(); i++) {
                BookAdvSortSelectModel.Sort sort = bookAdvSortSelectModel.get(i);
                String str = sort.header.key;
                if (!sort.selected) {
                    continue;
                } else if (str.equals("state") || str.equals("word")) {
                    int i2 = sort.subId;
                    if (i2 < split.length) {
                        split[i2] = "" + sort.id;
                    }
                } else {
                    // Any other selected sort adds its id to the action id list: ids 3 and 7 give
                    // "3,7," before the trailing comma is removed.
                    sb.append(sort.id + ",");
                }
            }
            int length = split.length;
            for (int i3 = 0; i3 < length; i3++) {
                sb2.append(split[i3] + ",");
            }
            // Trailing commas are trimmed; with no other selected sort, the action id is stored as
            // an empty string.
            if (sb2.length() > 0) {
                sb2.deleteCharAt(sb2.length() - 1);
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            bundle.putString("KEY_ACTIONTAG", sb2.toString());
            bundle.putString("KEY_ACTIONID", sb.toString());
            return new NativeAction(bundle);
        } else if (!TextUtils.isEmpty(bundle.getString("KEY_ACTIONID", null))) {
            return new NativeAction(bundle);
        } else {
            String string = bundle.getString("key_preference");
            int i4 = -1;
            // "boy" maps to 1 and "girl" to 2; any other or empty preference falls back to the
            // stored user preference.
            int i5 = !TextUtils.isEmpty(string) ? "boy".equals(string) ? 1 : "girl".equals(string) ? 2 : -1 : -1;
            if (i5 < 0) {
                i5 = getPreferredSortType();
            }
            if (i5 != -1) {
                i4 = i5;
            }
            // With no usable preference, KEY_ACTIONID stays unset and the action is built from the
            // bundle unchanged.
            if (i4 != -1) {
                sb.append(i4);
                bundle.putString("KEY_ACTIONID", sb.toString());
            }
            return new NativeAction(bundle);
        }
    }

    @Override
    public IStat getParentStat() {
        return null;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForADVStack.class;
    }

    public String getHeaderTitle() {
        return this.headerTitle;
    }

    public BookAdvSortSelectModel getSortSelectModel() {
        return this.sortSelectModel;
    }

    protected int getPreferredSortType() {
        int s0 = Config.UserConfig.getUserPreference(ReaderApplication.getApplicationImp());
        // Only stored values 1 and 2 pass; zero, negatives and values of 3 or more become -1.
        return (s0 <= 0 || s0 >= 3) ? -1 : s0;
    }

    public BookAdvSortSelectModel refreshSortSelectModel() {
        // Re-parses the cached info with the current action tag into the existing model. It
        // returns null before any model exists and skips parsing until a response with "info" has
        // arrived.
        if (!(this.statInfo == null || this.sortSelectModel == null)) {
            this.sortSelectModel.parseData(this.statInfo, getArguments().getString("KEY_ACTIONTAG"));
        }
        return this.sortSelectModel;
    }

    @Override
    public void copyDataFrom(NativeServerPage nativeServerPage, boolean z) {
    }
}
