/*
 * Backs the search suggestion drop-down: it holds a list of AbsSearchWords items, maps each item's
 * mType to one of five view types, and binds keyword rows, book and audio rows, extra-info rows
 * and a book card with shelf and read buttons. setItems replaces the list, and appendItems keeps
 * only the first entry before adding more. The keyword from setKeyword drives highlighting and the
 * pdid statistic. Row clicks are forwarded to the ListView passed to setListView, and statistics
 * are attached to rows and buttons through StatisticsBinder.
 */
package com.qq.reader.module.bookstore.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection;
import com.qq.reader.module.bookstore.search.bean.SearchStatData;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.Mark;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class SearchAdapter extends BaseAdapter implements DropDownEditText.ItemContentProvider, DropDownEditText.ListViewOwnerProvider {
    /**
     * Stays null until the first setItems call; until then getCount returns 0 and appendItems and
     * clearItems do nothing.
     */
    private ArrayList<AbsSearchWords> items = null;
    boolean dirty;
    private Context context;
   /**
    * May be null, in which case highlightKeyword leaves text uncoloured.
    */
   private String keyword = null;
    private ListView listView;
    private ISearchParamCollection searchParams;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchParams(ISearchParamCollection searchParams) {
        this.searchParams = searchParams;
    }

    @Override
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Returns the keyword only for mType 0 items, null for mType 14, and an empty string for any
     * other type or for an out-of-range index, where getItem yields null.
     */
    @Nullable
    @Override
    public CharSequence getContentAt(int index) {
        AbsSearchWords word = (AbsSearchWords) getItem(index);
        if (word != null && word.mType == 0) {
            return word.getKeyWord();
        }
        if (word != null && word.mType == 14) {
            return null;
        }
        return "";
    }

    /**
     * Values must stay within 0..4, because getViewTypeCount reports 5 and the ListView indexes
     * its recycle pools by them.
     */
    private static class ViewType {
        private static final int EBOOK = 0;
        private static final int AUDIO = 1;
        private static final int EXT_INFO = 2;
        private static final int WORDS = 3;
        private static final int BOOK_CARD = 4;
    }

    private final int defaultType = 0;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // This is the index bound check: with 3 items, position 2 passes and position 3 returns
        // null.
        if (this.items != null && this.items.size() >= position + 1) {
            return this.items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Types 13 and 17 share the book layout, 15 is audio, 14 and 16 are extra info, 200 is the
     * book card, and anything else is a keyword row. This must agree with createItemView's switch,
     * because convertViews are recycled per view type.
     */
    @Override
    public int getItemViewType(int position) {
        AbsSearchWords data = items.get(position);
        int type;
        switch (data.mType) {
            case 13:
            case 17:
                type = ViewType.EBOOK;
                break;
            case 15:
                type = ViewType.AUDIO;
                break;
            case 14:
            case 16:
                type = ViewType.EXT_INFO;
                break;
            case 200:
                type = ViewType.BOOK_CARD;
                break;
            default:
                // 其它关键词
                type = ViewType.WORDS;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    private void setDefaultCover(ImageView iv_book_cover) {
        if (iv_book_cover != null) {
            iv_book_cover.setImageResource(R.drawable.skin_book_default_cover);
        }
    }

    /**
     * Does nothing when the item has no stat data. Buttons report x2 "3", while bindBookCard sets
     * "2" on the row itself; a book id of 123 gives x5 "{bid:123}".
     */
    private void reportButtonStat(final Button menuButton, final String did, final SearchData data) {
        final SearchStatData statData = data.getSearchStatData();
        if (statData == null) {
            return;
        }
        StatisticsBinder.bind(menuButton, set -> {
            set.put("cl", statData.getCl());
            set.put("dt", "button");
            set.put("did", did);
            set.put("param", "stat_params=" + statData.getStatParams());
            set.put("x2", "3");
            set.put("x5", "{bid:" + data.mMatchingExtInfo.getBookId() + "}");
        });
    }

    /**
     * On success only the button label changes. A later click still re-checks the shelf database
     * in onAddBookshelfClick. Failure is only logged.
     */
    private void addToBookshelf(final long bookId, final Button button) {
        new JSAddToBookShelf(context).addByIdWithCallBack(String.valueOf(bookId), "1", new JSAddToBookShelf.AddToBookShelfBehiviorListener() {
            @Override
            public void onSuccess() {
                button.setText("去书架");
            }

            @Override
            public void onFailed() {
                Logger.d("SearchInterveneCard", "Add to bookshelf failed, book id :"+bookId);
            }
        });
    }

    /**
     * Colours only the first occurrence of keyword: "Sherlock Holmes" with "Holmes" spans 9..15.
     * With an empty or null keyword, or no match, the text is returned plain.
     */
    private SpannableStringBuilder highlightKeyword(String roleName, String keyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append( roleName);
        if (!TextUtils.isEmpty(roleName) && !TextUtils.isEmpty(keyword)) {
            if (roleName.contains(keyword)) {
                builder.setSpan(
                        new ForegroundColorSpan(context.getResources().getColor(com.xx.pay.R.color.common_color_blue500)),
                        roleName.indexOf(keyword),
                        roleName.indexOf(keyword) + keyword.length(),
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * mTypes 13/17 and 15 share one layout and differ only in the action label set here at
     * inflation. This holds across recycling because a view only comes back for the same view
     * type.
     */
    private View createItemView(Context context, AbsSearchWords data, ViewGroup parent) {
        View itemView;
        switch (data.mType) {
            case 13:
            case 17:
                itemView = LayoutInflater.from(context).inflate(R.layout.search_direct_book_item, parent, false);
                TextView readTxt = itemView.findViewById(R.id.read_btn);
                readTxt.setText("阅读");
                break;
            case 15:
                itemView = LayoutInflater.from(context).inflate(R.layout.search_direct_book_item, parent, false);
                TextView playTxt = itemView.findViewById(R.id.read_btn);
                playTxt.setText("播放");
                break;
            case 14:
            case 16:
                itemView = LayoutInflater.from(context).inflate(R.layout.search_direct_online_item, parent, false);
                break;
            case 200:
                itemView = LayoutInflater.from(context).inflate(R.layout.search_intervene_layout, parent, false);
                // Adds 16dp horizontal padding only to the card layout.
                itemView.setPadding(YWCommonUtil.dpToPx(16.0F), 0, YWCommonUtil.dpToPx(16.0F), 0);
                break;
            default:
                itemView = LayoutInflater.from(context).inflate(R.layout.search_keyword_item, parent, false);
                break;
        }
        return itemView;
    }

    /**
     * Returns without binding when mMatchingExtInfo is null, leaving whatever the view showed
     * before.
     */
    private void bindBookCard(View itemView, SearchData data) {
        if(null == data.mMatchingExtInfo){
            return;
        }

        ImageView coverView = itemView.findViewById(R.id.iv_book_cover);
        YWImageLoader.displayImageWithConfig(coverView,
                UniteCover.getCoverUrl(data.mMatchingExtInfo.getBookId()),YWImageOptionUtil.getInstance().defaultConfig());

        TextView searchKeyView = itemView.findViewById(R.id.tv_search_key);
        searchKeyView.setText(data.mMatchingExtInfo.getSearchKey());

        TextView nameView = itemView.findViewById(R.id.tv_book_name);
        nameView.setText(data.getKeyWord());

        TextView introView = itemView.findViewById(R.id.tv_intro);
        introView.setText(data.mMatchingExtInfo.getIntro());

        TextView descView = itemView.findViewById(R.id.tv_desc);
        String intro =data.mMatchingExtInfo.getDesc();
        // Falls back to the default description when the description is null or empty.
        descView.setText(TextUtils.isEmpty(intro) ? data.mMatchingExtInfo.getDefaultDesc() : intro);

        Button addToBookshelfBtn = itemView.findViewById(R.id.add_bookshelf_btn);
        addToBookshelfBtn.setBackgroundResource(com.xx.pay.R.drawable.round_corner_rect_gray200_20dp);
        // Shelf state is read at bind time for the label only; the click handler checks it again
        // when tapped.
        boolean isInBookshelf = isInBookshelf(data.mMatchingExtInfo.getBookId());
        if (isInBookshelf) {
            addToBookshelfBtn.setText("去书架");
        } else {
            addToBookshelfBtn.setText("加书架");
        }
        addToBookshelfBtn.setOnClickListener((v)-> onAddBookshelfClick(data, v));
        reportButtonStat(addToBookshelfBtn, "add_bookshelf", data);

        Button readBtn = itemView.findViewById(R.id.read_btn);

        if (data.mMatchingExtInfo.isFree()) {
            readBtn.setText("立即免费阅读");
        } else {
            readBtn.setText("立即阅读");
        }
        readBtn.setOnClickListener((v)-> onReadClick(data, v));
        reportButtonStat(readBtn, "to_read", data);

        // These values land on the row's stat data before getView binds that data to the row.
        SearchStatData searchStatData = data.getSearchStatData();
        if (searchStatData != null) {
            searchStatData.setX2("2");
            searchStatData.setX5("{bid:" + data.mMatchingExtInfo.getBookId() + "}");
        }
    }

    private void openMainPage() {
        // Nothing happens when the adapter was built with a non-Activity context; the same holds
        // for openBookFromOnline.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = new Intent();
            intent.setClass(activity, MainActivity.class);
            activity.startActivity(intent);
        }
    }

    private void openBookFromOnline(long bookId) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = new Intent();
            intent.setClass(activity, ReaderPageActivity.class);
            // CLEAR_TOP makes an existing reader instance in the task come forward instead of
            // stacking another; the book id goes in as the file path with the from-online flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("filepath", String.valueOf(bookId));
            intent.putExtra("com.xx.reader.fromonline", true);
            activity.startActivity(intent);
        }
    }

    private boolean isInBookshelf(long bookId) {
        // An id of 0 counts as not shelved without querying BookmarkHandle.
        return bookId != 0 && BookmarkHandle.getInstance().getMarkById(String.valueOf(bookId)) != null;
    }

    private void onAddBookshelfClick(SearchData data, View v) {
        boolean isInBookshelf = isInBookshelf(data.mMatchingExtInfo.getBookId());
        if (isInBookshelf) {
            openMainPage();
        } else {
            addToBookshelf(data.mMatchingExtInfo.getBookId(), (Button) v);
        }
        EventTrackAgent.onClick(v);
    }

    private void onReadClick(SearchData data, View v) {
        openBookFromOnline(data.mMatchingExtInfo.getBookId());
        EventTrackAgent.onClick(v);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Reuses convertView when present and otherwise inflates by mType. The same row is then
        // bound by its view type and tagged with its data.
        AbsSearchWords data = items.get(position);
        int[] imageIds = data.getIconResIds();
        final View itemView;
        View view = convertView;
        if (view == null) {
            view = createItemView(context, data, parent);
        }
        itemView = view;

        // Re-set on every bind so the captured position matches the current row. Because the row
        // consumes its own click, the ListView's item listener is called here by hand.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView != null && listView.getOnItemClickListener() != null) {
                    listView.getOnItemClickListener().onItemClick(listView, itemView, position, getItemId(position));
                }
                EventTrackAgent.onClick(v);
            }
        });

        ImageView icon = (ImageView) ViewHolder.findCachedView(view, com.xx.pay.R.id.icon);
        if (icon != null) {
            // The first icon id drives the leading icon; the second (imageIds[1]) drives the label
            // tag for keyword rows.
            icon.setBackgroundResource(imageIds[0]);
        }
        TextView text2 = (TextView) ViewHolder.findCachedView(view, com.xx.pay.R.id.text2);
        if (text2 != null) {
            // Hidden by default so a recycled row never shows a stale subtitle; only keyword rows
            // with extra info show it again.
            text2.setVisibility(View.GONE);
        }

        int viewType = getItemViewType(position);
        switch (viewType) {
            case ViewType.EXT_INFO:
                TextView txtName = (TextView) view;
                txtName.setText((((AbsSearchWords) this.items.get(position)).getKeyWord()));
                break;
            case ViewType.BOOK_CARD:
                if (data instanceof SearchData) {
                    SearchData searchData = (SearchData) data;
                    bindBookCard(view, searchData);
                }
               break;
            case ViewType.EBOOK:
            case ViewType.AUDIO:
                final ImageView bookImage = (ImageView) ViewHolder.findCachedView(view, R.id.book_image);
                TextView bookName = (TextView) ViewHolder.findCachedView(view, R.id.book_name_txt);
                bookName.setText(highlightKeyword(data.getKeyWord(),keyword));
                // Only SearchData items carry a Mark in mTag to supply the cover URL. Other items
                // pass an empty URL, and any load failure falls back to the default cover.
                String coverUrl = data instanceof SearchData ? ((Mark) data.mTag).getImageURI() : "";
                YWImageLoader.displayImageWithConfigAndListener(
                        bookImage, coverUrl,
                        YWImageOptionUtil.getInstance().defaultConfig(),
                        new OnImageListener() {
                            @Override
                            public void onFail(@NotNull String errMsg) {
                                setDefaultCover(bookImage);
                            }

                            @Override
                            public void onSuccess(@NotNull Drawable res) {
                            }
                        }
                );
                break;
            case ViewType.WORDS:
                TextView txt = (TextView) ViewHolder.findCachedView(view, R.id.book_name_txt);
                boolean isSearchHistory = data instanceof SearchHistory;
                // The first non-history row is rendered through the search-by-keyword format
                // string. Each time it binds, it reports event_B212 with any parameters added by
                // searchParams.
                if (!isSearchHistory && position == 0) {
                    txt.setText(highlightKeyword(String.format(ReaderApplication.getApplicationImp().getString(R.string.search_by_this_keyword), data.getKeyWord()),keyword));

                    HashMap<String, String> map = new HashMap<>();
                    if (searchParams != null) {
                        searchParams.submitStaticsParam(map);
                    }
                    RDM.stat("event_B212", map, ReaderApplication.getApplicationImp());
                    StatisticsManager.getInstance().commit("event_B212", map);
                } else {
                    txt.setText(EmoUtils.parseEmotion(context,highlightKeyword(data.getKeyWord(),keyword),txt.getTextSize()));
                }
                ImageView label_tag = (ImageView) ViewHolder.findCachedView(view, R.id.label_tag);
                int labelId = imageIds[1];
                if (label_tag != null) {
                    // The label tag stays hidden for history entries and for a zero label id.
                    if (labelId != 0 && !isSearchHistory) {
                        label_tag.setVisibility(View.VISIBLE);
                        label_tag.setBackgroundResource(labelId);
                    } else {
                        label_tag.setVisibility(View.GONE);
                    }
                }
                if (data instanceof SearchData) {
                    SearchData sdata = (SearchData) data;
                    TextView txtName2 = (TextView) ViewHolder.findCachedView(view, com.xx.pay.R.id.text2);
                    // Later sources override earlier ones: counts beat role name, which beats
                    // desc. bookCount 3 and collectCount 12 give "3本 12收藏"; bookCount 3 alone
                    // gives "3本".
                    if (sdata.mExtInfo != null) {
                        boolean havDate = false;
                        if (!TextUtils.isEmpty(sdata.mExtInfo.desc)) {
                            txtName2.setText(sdata.mExtInfo.desc);
                            havDate = true;
                        }

                        if (!TextUtils.isEmpty(sdata.mExtInfo.roleName)) {
                            txtName2.setText(highlightKeyword("角色："+ sdata.mExtInfo.roleName,keyword) );
                            havDate = true;
                        }
                        String second = null;
                        int bookCount = sdata.mExtInfo.bookCount;
                        if (bookCount > 0) {
                            second = bookCount + "本";
                        }
                        int collCount = sdata.mExtInfo.collectCount;
                        if (collCount > 0) {
                            if (second != null) {
                                second += " " + collCount + "收藏";
                            } else {
                                second = collCount + "收藏";
                            }
                        }
                        if (!TextUtils.isEmpty(second)) {
                            txtName2.setText(second);
                            havDate = true;
                        }
                        // havDate records whether any source filled the subtitle, so a row whose
                        // extra info is all empty or zero hides it.
                        txtName2.setVisibility(havDate ? View.VISIBLE : View.GONE);
                    } else {
                        txtName2.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
        // The keyword is stored as pdid before the stat data is bound, so row statistics carry the
        // current search term.
        view.setTag(data);
        SearchStatData statData = data.getSearchStatData();
        if (statData != null) {
            statData.setPdid(keyword);
        }
        StatisticsBinder.bind(view, statData);
        return view;
    }

    /**
     * Keeps only the first entry and then appends: [A, B, C] plus [D, E] becomes [A, D, E]. Does
     * nothing while items is still null.
     */
    public void appendItems(ArrayList<? extends AbsSearchWords> values) {
        if (this.items != null) {
            // Keep the first entry and replace the rest
            if (this.items.size() > 1) {
                ArrayList<AbsSearchWords> datas = this.items;
                datas.subList(1, datas.size()).clear();
            }
            this.items.addAll(values);
        }
    }

    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    public ArrayList<AbsSearchWords> getItems() {
        return this.items;
    }

    /**
     * Returns the first item whose mType matches, or null when none does.
     */
    public AbsSearchWords findItemByType(int type) {
        for (int i = 0; i < getCount(); i++) {
            AbsSearchWords item = (AbsSearchWords) getItem(i);
            if (item.mType == type) {
                return item;
            }
        }

        return null;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Replaces the contents in place after the first call, so the list reference from getItems
     * keeps pointing at current data.
     */
    public void setItems(ArrayList<? extends AbsSearchWords> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            clearItems();
        }
        this.items.addAll(items);
    }
}
