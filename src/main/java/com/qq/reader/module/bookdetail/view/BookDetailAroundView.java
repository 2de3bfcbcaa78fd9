/*
 * Renders the book-detail "around the work" card. setViewData sets up the title bar, loadItems
 * turns a BookDetailAroundBean into a list of AroundItemData, and renderItems inflates one row per
 * item into the container. Type 1 rows show the card library with two images and a jump that needs
 * login. Type 2 rows share a single-icon layout for game, comic, audio and dynamic entries.
 * titleCard and container are looked up in onFinishInflate, and renderItems returns without
 * drawing while container is null. Clicks open their URL through URLCenter, with the context cast
 * to ReaderBaseActivity.
 */
package com.qq.reader.module.bookdetail.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookdetail.bean.BookDetailAroundBean;
import com.qq.reader.module.bookdetail.bean.BookDetailAroundCardBean;
import com.qq.reader.module.bookdetail.bean.BookDetailAroundCardItemBean;
import com.qq.reader.module.bookdetail.bean.BookDetailAroundComicAudioBean;
import com.qq.reader.module.bookdetail.bean.BookDetailAroundDynaBean;
import com.qq.reader.module.bookdetail.bean.BookDetailAroundGameBean;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 作品周边相关view
 */
public class BookDetailAroundView extends HookRelativeLayout implements IComponentView {
    private UnifyCardTitle titleCard;
    private LinearLayout container;
    /**
     * loadItems replaces this list only when the bean's total is positive. Otherwise the previous
     * list stays and renderItems draws it again.
     */
    private List<AroundItemData> items;

    public BookDetailAroundView(Context context) {
        super(context);
        init(context);
    }

    public BookDetailAroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookDetailAroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Clears the container first, so a repeated call replaces the earlier rows instead of adding
     * to them. Rows are added in the same order as items.
     */
    private void renderItems() {
        if (container == null || getContext() == null || items == null)return;

        container.removeAllViews();
        LayoutInflater lf = LayoutInflater.from(getContext());

        View itemView = null;
        for (int i = 0; i < items.size(); i++) {
            final AroundItemData item = items.get(i);
            if (item != null) {
                switch (item.type) {
                    // Type 1 is the card library row. The first image URL goes to the big icon and
                    // the second to the small icon. When imageUrls is non-null but has fewer than
                    // two entries, the small icon falls back to the gray skin drawable.
                    case 1:
                        // With a null root, the layout's own root layout_ parameters are not
                        // applied, and addView gives the row the container's default parameters.
                        itemView = lf.inflate(R.layout.bookdetail_aroundcard_card_layout, null);
                        View cardRootView = itemView.findViewById(R.id.root_view);
                        ImageView cardBigIcon = itemView.findViewById(R.id.around_card_icon_big);
                        ImageView cardSmallIcon = itemView.findViewById(R.id.around_card_icon);
                        TextView cardTitle = itemView.findViewById(R.id.around_card_title);
                        TextView cardIntro = itemView.findViewById(R.id.around_card_intro);
                        // An empty title or intro leaves the layout's default text in place.
                        if (!TextUtils.isEmpty(item.title)) {
                            cardTitle.setText(item.title);
                        }
                        if (!TextUtils.isEmpty(item.intro)) {
                            cardIntro.setText(item.intro);
                        }
                        if (item.imageUrls != null) {
                            if (item.imageUrls.size() > 0) {
                                YWImageOptionUtil imageOptionUtil = YWImageOptionUtil.getInstance();
                                YWImageLoader.displayImageWithConfig(cardBigIcon, item.imageUrls.get(0),
                                        imageOptionUtil.defaultConfig());
                            }
                            if (item.imageUrls.size() > 1) {
                                YWImageOptionUtil imageOptionUtil = YWImageOptionUtil.getInstance();
                                YWImageLoader.displayImageWithConfigAndListener(cardSmallIcon, item.imageUrls.get(1),
                                        imageOptionUtil.defaultConfig(), new OnImageListener() {
                                            @Override
                                            public void onFail(@NotNull String s) {
                                            }

                                            @Override
                                            public void onSuccess(@NotNull Drawable drawable) {
                                                if (drawable != null) {
                                                    // 255 / 5 is 51 by integer division, which draws the
                                                    // loaded small icon at about 20% opacity.
                                                    drawable.setAlpha(255 / 5);
                                                }
                                            }
                                        });
                            } else {
                                cardSmallIcon.setImageDrawable(getContext().getResources().getDrawable(com.xx.pay.R.drawable.skin_gray200));
                            }
                        }

                        cardRootView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A jumpUrl containing "cardlibrary" needs login. A logged-in user
                                // opens it at once, with the user id filled in. For a logged-out
                                // user, login is started on the hosting ReaderBaseActivity, and
                                // the URL opens only when the login flow calls onNextStep with 1.
                                // If the context is not a ReaderBaseActivity, a logged-out click
                                // opens nothing.
                                if (getContext() != null && item != null && !TextUtils.isEmpty(item.jumpUrl)) {
                                    if (item.jumpUrl.contains("cardlibrary")) {
                                        if (LoginManager.isLogin()) {
                                            openUrl(appendUserId(item.jumpUrl));
                                        } else {
                                            if (getContext() instanceof ReaderBaseActivity) {
                                                ILoginNextTask task = new ILoginNextTask() {
                                                    @Override
                                                    public void onNextStep(int i) {
                                                        if (i == 1) {
                                                            openUrl(appendUserId(item.jumpUrl));
                                                        }
                                                    }
                                                };
                                                ((ReaderBaseActivity) getContext()).setLoginNextTask(
                                                        task);
                                                ((ReaderBaseActivity) getContext()).startLogin();
                                            }
                                        }
                                    } else {
                                        openUrl(item.jumpUrl);
                                    }
                                }
                                // The click is reported to tracking even when no URL is opened.
                                EventTrackAgent.onClick(v);
                            }
                        });
                        break;
                    // Type 2 is the common row with one icon, a title and an intro. Unlike the
                    // title, the intro is set even when it is empty.
                    case 2:
                        itemView = lf.inflate(R.layout.bookdetail_aroundcard_common_layout, null);
                        View commonRootView = itemView.findViewById(R.id.root_view);
                        ImageView commonIcon = itemView.findViewById(R.id.around_common_icon);
                        TextView commonTitle = itemView.findViewById(R.id.around_common_title);
                        TextView commonIntro = itemView.findViewById(R.id.around_common_intro);
                        YWImageLoader.displayImageWithConfig(commonIcon, item.imageUrl,
                                YWImageOptionUtil.getInstance().defaultConfig());
                        if (!TextUtils.isEmpty(item.title)) {
                            commonTitle.setText(item.title);
                        }
                        commonIntro.setText(item.intro);
                        commonRootView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getContext() != null && item != null) {
                                    try {
                                        // If the context is not a ReaderBaseActivity, the cast
                                        // throws, and the catch prints the exception.
                                        URLCenter.excuteURL((ReaderBaseActivity) getContext(), item.jumpUrl);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                EventTrackAgent.onClick(v);
                            }
                        });
                        break;
                }
            }
            if (itemView != null) {
                container.addView(itemView);
            }
        }
    }

    /**
     * Opens a URL through URLCenter from the hosting activity. Any exception, including a failed
     * cast of the context, is printed and not passed on.
     */
    void openUrl(String url) {
        try {
            URLCenter.excuteURL((ReaderBaseActivity) getContext(), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the card layout's children into this view and sets the card background selector. It
     * runs from every constructor.
     */
    private void init(Context context) {
        View.inflate(context, R.layout.bookdetail_around_view_layout, this);
        setBackground(getResources().getDrawable(R.drawable.concept_card_bg_selector));
    }

    /**
     * Replaces the placeholder userId=-1 in card library URLs with the logged-in user's id. For
     * example, "...cardlibrary?userId=-1&a=1" becomes "...cardlibrary?userId=123&a=1" for user
     * 123. A logged-out user gets the URL back unchanged. A logged-in user with an empty URL gets
     * "".
     */
    String appendUserId(String url) {
        if (!LoginManager.isLogin()) {
            return url;
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (url.contains("cardlibrary")) {
            if (url.contains("userId=-1")) {
                url = url.replace("userId=-1", "userId=" + LoginManager.getLoginUser().getUserId());
            }
        }

        return url;
    }

    /**
     * Applies style 17 and the fixed title on every call. The right text is emptied and the right
     * icon hidden, so this title bar has no right-side action.
     */
    private void setupTitle() {
        if (titleCard == null) {
            return;
        }
        titleCard.setVisibility(View.VISIBLE);
        titleCard.setStyle(17);
        titleCard.setTitle("作品周边");
        setTextBold(titleCard.getTitleTextView());
        titleCard.setRightText("");
        titleCard.setRightIconVisibility(View.GONE);
    }

    /**
     * Bolds the text by setting fake bold on the view's paint rather than by changing its
     * typeface.
     */
    private void setTextBold(TextView textView) {
        if (textView == null) {
            return;
        }
        TextPaint textPaint = textView.getPaint();
        textPaint.setFakeBoldText(true);
    }

    /**
     * Row model read by renderItems. Type 1 rows use title, intro, imageUrls and jumpUrl. Type 2
     * rows use title, intro, imageUrl and jumpUrl.
     */
    static class AroundItemData {
        int type;
        String title;
        String intro;
        String jumpUrl;
        List<String> imageUrls;
        String imageUrl;

        AroundItemData(int itemType) {
            type = itemType;
        }
    }

    /**
     * Builds the rows in a fixed order: card, game, comic, audio, then each dynamic entry. Null
     * beans are skipped. A total of zero or less returns before items is replaced.
     */
    public void loadItems(BookDetailAroundBean bean) {
        if (bean == null || getContext() == null) {
            return;
        }

        if (bean.getTotal() > 0) {
        } else {
            return;
        }

        items = new ArrayList<>();
        BookDetailAroundCardBean cardBean = bean.getCard();
        if (cardBean != null) {
            AroundItemData item = new AroundItemData(1);
            item.title = ReaderApplication.getApplicationImp().getString(R.string.bookdetail_around_card_title);
            List<String> urls = null;
            // The intro is taken only from element 0, and only if it is non-null. Images come from
            // every non-null element. For items [A, null, B], urls is [A.img, B.img] and the intro
            // is A's name.
            if (cardBean.getItems() != null && cardBean.getItems().size() > 0) {
                urls = new ArrayList<>();
                for (int i = 0; i < cardBean.getItems().size(); i++) {
                    BookDetailAroundCardItemBean itemBean = cardBean.getItems().get(i);
                    if (itemBean == null) {
                        continue;
                    }
                    if (i == 0) {
                        item.intro = itemBean.getName();
                    }
                    urls.add(itemBean.getImg());
                }
            }
            // urls stays null when the card has no items. In that case renderItems sets neither
            // icon and leaves the layout's own images.
            item.imageUrls = urls;
            item.jumpUrl = cardBean.getUrl();
            items.add(item);
        }

        BookDetailAroundGameBean gameBean = bean.getGame();
        if (gameBean != null) {
            AroundItemData item = new AroundItemData(2);
            item.title = ReaderApplication.getApplicationImp().getString(R.string.bookdetail_around_game_title);
            // A game row is added only when the name, icon and id are all non-empty. The id is
            // checked here but not stored on the row.
            if (TextUtils.isEmpty(gameBean.getName()) || TextUtils.isEmpty(gameBean.getIcon()) || TextUtils.isEmpty(gameBean.getId())) {
            } else {
                item.intro = gameBean.getName();
                item.imageUrl = gameBean.getIcon();
                item.jumpUrl = gameBean.getUrl();
                items.add(item);
            }
        }

        BookDetailAroundComicAudioBean comicBean = bean.getComic();
        if (comicBean != null) {
            AroundItemData item = new AroundItemData(2);
            item.title = ReaderApplication.getApplicationImp().getString(R.string.bookdetail_around_comic_title);
            // The intro is the formatted book-name string, followed by "· " and the description.
            item.intro = ReaderApplication.getApplicationImp().getString(R.string.bookdetail_around_bookname,comicBean.getName()) + "· " + comicBean.getDescription();
            // Comic covers are requested at 40dp by 40dp, converted to pixels. The audio cover
            // just below passes true and 150 to its URL helper instead.
            item.imageUrl = Utility.getComicCoverUrl(comicBean.getId(), YWCommonUtil.dpToPx(40f), YWCommonUtil.dpToPx(40f));
            item.jumpUrl = comicBean.getUrl();
            items.add(item);
        }

        BookDetailAroundComicAudioBean audioBean = bean.getAudio();
        if (audioBean != null) {
            AroundItemData item = new AroundItemData(2);
            item.title = ReaderApplication.getApplicationImp().getString(R.string.bookdetail_around_listen_title);
            item.intro = ReaderApplication.getApplicationImp().getString(R.string.bookdetail_around_bookname,audioBean.getName()) + "· " + audioBean.getDescription();
            item.imageUrl = Utility.getAudioCoverUrl(audioBean.getId(), true, 150);
            item.jumpUrl = audioBean.getUrl();
            items.add(item);
        }

        // Each non-null dynamic entry becomes its own type 2 row, using the title, description,
        // picture and URL from the server.
        List<BookDetailAroundDynaBean> dynamics = bean.getDynamics();
        if (dynamics != null && dynamics.size() > 0) {
            for (BookDetailAroundDynaBean dynaBean : dynamics) {
                if (dynaBean != null) {
                    AroundItemData item = new AroundItemData(2);
                    item.title = dynaBean.getTitle();
                    item.intro = dynaBean.getDesc();
                    item.imageUrl = dynaBean.getPicUrl();
                    item.jumpUrl = dynaBean.getUrl();
                    items.add(item);
                }
            }
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups go through ViewHolder's cache. If a view is missing, titleCard or container
        // stays null, and setupTitle or renderItems then returns early.
        titleCard = (UnifyCardTitle) ViewHolder.findCachedView(this, R.id.layout_card_title);
        container = (LinearLayout) ViewHolder.findCachedView(this, R.id.around_container);
    }

    @Override
    public void setViewData(IComponentData componentData) {
        // The cast is unchecked, so component data of any other type throws ClassCastException
        // here.
        setViewData((BookDetailAroundBean) componentData);
    }

    /**
     * A null bean or missing context still reports the data to tracking but changes no views.
     * Otherwise the order matters: loadItems must fill items before renderItems inflates them.
     */
    public void setViewData(BookDetailAroundBean bean) {
        if (bean == null || getContext() == null) {
            EventTrackAgent.trackViewData(this, bean);
            return;
        }
        setupTitle();
        loadItems(bean);
        renderItems();

        EventTrackAgent.trackViewData(this, bean);
    }

}
