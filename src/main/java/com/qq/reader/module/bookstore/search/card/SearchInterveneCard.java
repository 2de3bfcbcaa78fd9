/*
 * Renders a search-result card for one promoted book. parseData fills a SearchInterveneData and
 * the inherited query and exchange URLs, parseExtra reads the free flag, and attachView then binds
 * the cover, the texts, two action buttons and a related-products strip. The bookshelf button
 * either adds the book through JSAddToBookShelf or opens MainActivity, depending on the
 * addedToBookshelf flag, which the shelf lookup or a successful add sets. The read button starts
 * ReaderPageActivity with the book id. Statistics go two ways: dataset callbacks bound through
 * StatisticsBinder for the card and its buttons, and event_F296/event_F297 reports for
 * related-product exposure and clicks.
 */
package com.qq.reader.module.bookstore.search.card;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.search.SearchBookRelatedProductView;
import com.qq.reader.module.bookstore.search.bean.SearchStatData;
import com.qq.reader.module.bookstore.search.cardViewModel.BookRelatedProductData;
import com.qq.reader.module.bookstore.search.cardViewModel.SearchInterveneData;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchInterveneCard extends SearchBaseCard {
    
     /**
      * Created on the first parseData call and reused on later parses. attachView skips all
      * binding while it is null, but getStatParams and the click handlers use it without a check,
      * so parseData must run first.
      */
     private SearchInterveneData interveneData;
    
    /**
     * Set only by parseExtra when isfree equals 1. Nothing here sets it back to false, so once set
     * it decides the read button label from then on.
     */
    private boolean isFree = false;
    
    /**
     * Becomes true when the shelf lookup finds the book or the add callback succeeds, and this
     * class never clears it. onBookshelfButtonClick reads it to choose between opening the shelf
     * and adding the book.
     */
    private boolean addedToBookshelf = false;

      @Override
    public int getResLayoutId() {
        return R.layout.search_intervene_layout;
    }
    
     @Override
    public boolean parseData(JSONObject jSONObject) throws Exception {
        super.parseData(jSONObject);
        if (interveneData == null) {
            interveneData = new SearchInterveneData();
        }
        interveneData.parse(jSONObject, searchKey);
        // Copies both URLs into inherited fields. exchangeUrl is what getExchangeUrl returns, and
        // enableExchange always returns true for this card.
        queryUrl = interveneData.getQueryUrl();
        exchangeUrl = interveneData.getRecommendQurl();
        return true;
    }
    
    
    public SearchInterveneCard(NativeBasePage _handler, String cardId) {
        super(_handler, cardId);
    }
    
        @Override
    protected void reset() {
        super.reset();
        needsReset = false;
    }
    
     @Override
    protected void parseExtra(JSONObject cardRoot) {
        super.parseExtra(cardRoot);
        if (cardRoot == null) {
            return;
        } else {
            // optInt gives 0 when the key is missing or not numeric, so only an explicit 1 marks
            // the book free. Any other value leaves the earlier flag as it was.
            if (cardRoot.optInt("isfree") == 1 ) {
                isFree = true;
            }
        }
    }
    
        @Override
    public Map<Object,Object> getStatParams() {
        // Three fixed keys: the search key, the recommend text from interveneData (so parseData
        // must have run), and a constant source tag.
        Map<Object,Object> statParams = new HashMap<>();
        statParams.put("para_book_detail_alias", searchKey);
        statParams.put("para_book_detail_recommend", interveneData.getRecommend());
        statParams.put("para_book_detail_source", "from_search_result");
        return statParams;
    }
    
    @Override
    public boolean enableExchange() {
        return true;
    }
    
        @Override
    public String getExchangeUrl() {
        return exchangeUrl;
    }
    
        @Override
    public void attachView() {
        super.attachView();
        
        if (interveneData == null) {
            return;
        }
        // The three binding steps share one try, so an exception in one of them, such as a view
        // missing from the layout, skips the steps after it instead of crashing. The statistics
        // binding below still runs.
        try {
            bindBasicInfo();
            bindButtons();
            bindRelatedProducts();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The view stat callback reads fields of getStatData(), so it is bound only when stat data
        // exists.
        if (interveneData.getStatData() == null) {
            return;
        }
        StatisticsBinder.bindStatistical(getCardRootView(), dataset -> addViewStat(dataset));
    }
    
    private void bindBasicInfo() {
        bindCover(interveneData.getCover());
        bindSearchKey(searchKey);
        bindBookName(interveneData.getTitle());
        bindIntro(interveneData.getIntro());
        // Example: if the recommend text is empty or null, the desc line shows the card-left text
        // instead.
        if(!TextUtils.isEmpty(interveneData.getRecommend())) {
            bindDesc(interveneData.getRecommend());
        } else {
             bindDesc(interveneData.getCardLeftText());
        }
    }
    
    private void bindButtons() {
        Button addToShelf = (Button)ViewHolder.findCachedView(getCardRootView(),R.id.add_bookshelf_btn);

        // The label and the stat id are both chosen at bind time from the shelf state. A later
        // successful add changes only the label.
        if(isInBookshelf(interveneData.getBookId())) {
            addToShelf.setText("去书架");
            bindButtonStat(addToShelf, "to_bookshelf");
        }else {
            addToShelf.setText("加入书架");
            bindButtonStat(addToShelf, "add_bookshelf");
        }
        // The handler reads addedToBookshelf when clicked, not the state seen during binding.
        addToShelf.setOnClickListener(v-> {
            onBookshelfButtonClick(v);
        });
        
        Button readBtn = (Button)ViewHolder.findCachedView(getCardRootView(),R.id.read_btn);
        // isFree changes only the label ("read free now" versus "read now"). Both variants open
        // the reader the same way.
        if(isFree) {
            readBtn.setText("立即免费阅读");
        } else {
            readBtn.setText("立即阅读");
        }
        
        readBtn.setOnClickListener(v-> {
            onReadButtonClick(v);
        });
        
        bindButtonStat(readBtn, "to_read");
    }
    
    private void addToBookshelf() {
        // The book id is passed as a decimal string. The result comes back through the listener,
        // so the UI update happens in onSuccess, not after this call returns.
        new JSAddToBookShelf(getEvnetListener().getFromActivity())
            .addByIdWithCallBack(String.valueOf(interveneData.getBookId()), "1",new JSAddToBookShelf.AddToBookShelfBehiviorListener() {
                @Override
                public void onSuccess() {
                    // Fetches the button again from the root view cache instead of capturing it,
                    // then sets the flag so the next click opens the shelf.
                    Button addToShelf = (Button)ViewHolder.findCachedView(getCardRootView(),R.id.add_bookshelf_btn);
                    addToShelf.setText("去书架");
                    addedToBookshelf = true;
                }
                
                @Override
                public void onFailed() {
                    // On failure nothing changes, so the next click tries the add again.
                    Logger.d("SearchInterveneCard", "Add to bookshelf failed, book id :" + interveneData.getBookId());
                }
            });
    }
    
    private boolean isInBookshelf(long bookId ) {
        // A zero id skips the lookup and returns the current flag. A found bookmark sets the flag,
        // and a missing one never clears it, so a book added from this card keeps reporting as
        // shelved.
        if(bookId != 0) {
            if (BookmarkHandle.getInstance().getBookMark(String.valueOf(bookId)) != null) {
                addedToBookshelf = true;
            }
        }
        return addedToBookshelf;
    }
    
    private void openReader(Activity context, long bookId) {
        Intent intent = new Intent();
        intent.setClass(context, ReaderPageActivity.class);
        // If ReaderPageActivity is already running in the task, Android closes the activities
        // above it instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The book id travels as a string under the filepath key, together with the online and
        // simple-detail flags.
        intent.putExtra("filepath", String.valueOf(bookId));
        intent.putExtra("com.xx.reader.fromonline", true);
        intent.putExtra("BOOK_IS_SHOW_SIMPLE_DETAIL",
                true);
        context.startActivity(intent);
    }
    
    private void openBookshelf() {
        Activity context = getEvnetListener().getFromActivity();
        Intent i = new Intent();
        i.setClass(context, MainActivity.class);
        context.startActivity(i);
    }
    
    /**
     * Dataset for the card's own view stat. cl, dt and did come from the parsed stat data, x2 is 2
     * here versus 3 for button clicks, and x5 wraps the book id; for example, id 123 gives
     * {bid:123}.
     */
    private void addViewStat(DataSet dataset) {
        dataset.put("cl",interveneData.getStatData().getCl());
        dataset.put("dt",interveneData.getStatData().getDt());
        dataset.put("did",interveneData.getStatData().getDid());
        dataset.put("param","stat_params=" + interveneData.getStatParams());
        dataset.put("x2","2");
        dataset.put("x5","{bid:" + interveneData.getBookId() + "}");
    }
    /**
     * Same shape as addViewStat, except dt is fixed to button and did is the button's id, such as
     * to_read or add_bookshelf.
     */
    private void addButtonClickStat(String did, DataSet dataset) {
        dataset.put("cl",interveneData.getStatData().getCl());
        dataset.put("dt", "button");
        dataset.put("did",did);
        dataset.put("param","stat_params=" + interveneData.getStatParams());
        dataset.put("x2","3");
        dataset.put("x5","{bid:" + interveneData.getBookId() + "}");
    }


    private void onBookshelfButtonClick(View v) {
        // Decided by the flag at click time. The click is tracked in both branches.
        if (addedToBookshelf) {
            openBookshelf();
        }else {
            addToBookshelf();
        }
        EventTrackAgent.onClick(v);
    }

    private void onReadButtonClick(View v) {
        openReader(getEvnetListener().getFromActivity() , interveneData.getBookId());
        EventTrackAgent.onClick(v);
    }
    
    private void bindCover(String coverUrl) {
        ImageView bookCover = (ImageView)ViewHolder.findCachedView(getCardRootView(),R.id.iv_book_cover);
        // No image is loaded when the URL is empty or the cover view is absent. The tag view below
        // is always hidden and is not null-checked.
        if (!TextUtils.isEmpty(coverUrl)
                && bookCover != null) {
            String coverUrlResult = coverUrl;
            YWImageLoader.loadImage(bookCover, coverUrlResult,
                    YWImageOptionUtil.getInstance().defaultConfig());
        }
        
        TextView bookTagView = (TextView) ViewHolder.findCachedView(getCardRootView(),R.id.tv_book_tag);
        bookTagView.setVisibility(View.GONE);

    }

     private void bindIntro(String intro) {
        TextView introView = (TextView) ViewHolder.findCachedView(getCardRootView(),R.id.tv_intro);
        introView.setText(intro);

    }
    
    private void bindBookName(CharSequence bookName) {
        TextView textView = (TextView) ViewHolder.findCachedView(getCardRootView(),R.id.tv_book_name);
        textView.setText(bookName);
    }
    
    private void bindDesc(CharSequence desc) {
        TextView textView = (TextView) ViewHolder.findCachedView(getCardRootView(),R.id.tv_desc);
        textView.setText(desc);
    }
    
    private void bindSearchKey(String key) {
        TextView textView = (TextView)ViewHolder.findCachedView(getCardRootView(),R.id.tv_search_key);
        textView.setText(key);
    }
    
    private void bindButtonStat(Button button ,String did) {
        // This guard makes stats optional per card: without stat data the buttons still work but
        // carry no dataset callback.
        if(interveneData == null || interveneData.getStatData() == null) {
            return;
        }
        StatisticsBinder.bindStatistical(button, dataset -> addButtonClickStat(did, dataset));
    }
    
    private void statRelatedClick(BookRelatedProductData data) {
        Map<String, String> map = new HashMap<>();
        map.put("origin", String.valueOf(data.origin));
        // A null or empty searchKey is sent as an empty string, so the key field is always
        // present.
        map.put("key", TextUtils.isEmpty(searchKey) ? "" : searchKey);
        // The same map goes to both RDM and StatisticsManager under event_F297. The per-item click
        // stat follows only when the item has stat data, and it uses the card's page index.
        RDM.stat("event_F297", map, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().reportEvent("event_F297", map);
        SearchStatData bookStoreDataItem = data.statData;
        if (bookStoreDataItem != null) {
            statItemClick(bookStoreDataItem.getDt(), bookStoreDataItem.getDid(),
                    mShowIndexOnPage);
        }
        
    }
    
    private void statRelatedExposure(List<BookRelatedProductData> mBookRelatedProductQList) {
        // Origins are joined with commas. The first is appended before the loop so no leading
        // comma appears; for example, origins 5, 8 and 9 give 5,8,9.
        StringBuilder origin2 = new StringBuilder();
        if (mBookRelatedProductQList != null && mBookRelatedProductQList.size() > 0) {
            origin2.append(mBookRelatedProductQList.get(0).origin);
            SearchStatData firstDataItem = mBookRelatedProductQList.get(0).statData;
            if (firstDataItem != null) {
                statItemExposure(firstDataItem.getDt(),
                        firstDataItem.getDid(),
                        mShowIndexOnPage);
            }
            for (int i = 1; i < mBookRelatedProductQList.size(); i++) {
                origin2.append(',');
                origin2.append(mBookRelatedProductQList.get(i).origin);
                SearchStatData bookStoreDataItem = mBookRelatedProductQList.get(i).statData;
                if (bookStoreDataItem != null) {
                    statItemExposure(bookStoreDataItem.getDt(), 
                            bookStoreDataItem.getDid(),
                            mShowIndexOnPage);
                }
                
            }
        }
        // The event_F296 report runs even for a null or empty list, with origin then set to an
        // empty string.
        Map<String, String> map = new HashMap<>();
        map.put("origin", origin2.toString());
        map.put("key", TextUtils.isEmpty(searchKey) ? "" : searchKey);
        RDM.stat("event_F296", map, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().reportEvent("event_F296", map);
    }
    

    private void bindRelatedProducts() {
        List<BookRelatedProductData> dataList = interveneData.getRelatedProducts();
        // For a non-empty list, the container is shown, the data and click listener are set, and
        // exposure is reported on every attachView.
        if(dataList != null && dataList.size() > 0) {
            View relatedContainer = ViewHolder.findCachedView(getCardRootView(),R.id.search_single_book_related_container);
            relatedContainer.setVisibility(View.VISIBLE);
            SearchBookRelatedProductView 
                relatedView = (SearchBookRelatedProductView) ViewHolder.findCachedView(getCardRootView(),R.id.search_related_product_view);
            relatedView.setData(dataList);
            relatedView.setOnItemClickListener((pos, dataIndex, v, data) -> {
                onRelatedItemClick(pos, dataIndex, v, data);
            });
            statRelatedExposure(dataList);
        } else {
              // For an empty or null list, only the product view is hidden, and only if it exists
              // in the layout. The container's visibility is left unchanged.
              SearchBookRelatedProductView
                relatedView = (SearchBookRelatedProductView) ViewHolder.findCachedView(getCardRootView(),R.id.search_related_product_view);
             if (relatedView != null) {
                 relatedView.setVisibility(View.GONE);
             }
        }
        
    }
    
    private void onRelatedItemClick(int pos, int dataIndex, View v, BookRelatedProductData data) {
        try {
            // The click stat comes after navigation in the same try, so it is sent only when
            // excuteURL does not throw.
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), data.qurl);
            statRelatedClick(data);
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }
    
    
}
