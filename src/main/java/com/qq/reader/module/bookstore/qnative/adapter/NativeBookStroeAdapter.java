package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.qq.reader.widget.NotifyErrorLoggedAdapter;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.CardViewTypeGenerate;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list adapter of a native page: one row per card of the page that has data, one view type
 * per card class (and page class); each card inflates and binds its own row.
 */
public class NativeBookStroeAdapter extends NotifyErrorLoggedAdapter {
    private static final String TAG = "NativeBookStroeAdapter";

    protected Context context;
    protected NativeBasePage mPage;
    protected final List<BaseCard> mCardList = new ArrayList<>();
    protected final CardViewTypeGenerate viewTypeGenerator = new CardViewTypeGenerate(30);
    // 每张卡片一个固定的 view（按 cardId），给不复用行的页面
    protected final Map<String, View> cardViewMap = new HashMap<>();
    protected final List<View> cardViewCacheList = new ArrayList<>();
    // 视图类型数变了，ListView 要重新 setAdapter
    private boolean needReset;

    public NativeBookStroeAdapter(Context context) {
        this.context = context;
    }

    /** Shows the cards of the page. */
    public void setPage(NativeBasePage page) {
        mPage = page;
        if (page != null && addCards(page.getCards())) {
            needReset = true;
        }
    }

    /**
     * Takes the cards that have data, in order; true when a new card class came in beyond the view
     * types the list was made with.
     */
    public boolean addCards(List<BaseCard> cards) {
        clear();
        if (cards == null) {
            return false;
        }
        boolean newTypes = false;
        String lastCardName = "";
        int index = 0;
        for (BaseCard card : cards) {
            if (card == null || !card.isDataReady()) {
                continue;
            }
            mCardList.add(card);
            if (viewTypeGenerator.registerType(card)) {
                newTypes = true;
            }
            card.setIndexOnPage(index++);
            card.setLastCardName(lastCardName);
            lastCardName = card.getClass().getSimpleName();
        }
        return newTypes;
    }

    /** Takes the held page's cards again; true when the list must be given this adapter again. */
    public boolean refreshCards() {
        if (mPage != null && addCards(mPage.getCards())) {
            needReset = true;
        }
        return needResetAdapter();
    }

    public void clear() {
        mCardList.clear();
        cardViewCacheList.clear();
    }

    /** Whether the list must be given this adapter again (its view types changed); asks once. */
    public boolean needResetAdapter() {
        boolean reset = needReset;
        needReset = false;
        return reset;
    }

    public boolean hasData() {
        return !mCardList.isEmpty();
    }

    @Override
    public int getCount() {
        return mCardList.size();
    }

    @Override
    public BaseCard getItem(int position) {
        return mCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeGenerator.bucketSize + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int type = viewTypeGenerator.getViewType(getItem(position));
        return type < 0 ? IGNORE_ITEM_VIEW_TYPE : type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseCard card = getItem(position);
        card.setPosition(position);
        if (convertView == null) {
            convertView = card.inflateView(context, parent);
        }
        try {
            card.attachView(convertView);
        } catch (Exception e) {
            Logger.e(TAG, card.getClass().getName() + " attachView " + e);
        }
        return convertView;
    }
}
