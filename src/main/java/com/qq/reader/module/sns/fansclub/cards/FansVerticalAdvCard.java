/*
 * Shows a titled notice card whose entries scroll vertically in a self-advancing loop, with a tap
 * opening the link of the entry on screen. parseData maps the card JSON to a
 * CommentCircleNoticeEntity with Gson. attachView binds the title, feeds the entry list into the
 * inner adapter and starts the pager in the middle of a large virtual range. The adapter keeps a
 * small pool of inflated views that many virtual positions share by modulo and binds each pooled
 * view once per setEntities. It counts getItemPosition calls so that destroyItem only removes
 * views during a data-set refresh.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.bookcomment.entity.CommentCircleNoticeEntity;
import com.qq.reader.module.sns.bookcomment.entity.CommentSingleNoticeEntity;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AdvLoopVerticalViewPager;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class FansVerticalAdvCard extends BaseCommentCard {
    /**
     * Null until parseData succeeds; attachView binds nothing while it is null.
     */
    private CommentCircleNoticeEntity noticeEntity;

    public FansVerticalAdvCard(NativeBasePage nativeBasePage, String str, int i) {
        super(nativeBasePage, str, i);
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // The whole JSON object is re-serialised to a string and parsed by Gson; the anonymous
        // TypeToken supplies the target type.
        this.noticeEntity = (CommentCircleNoticeEntity) new Gson().fromJson(jSONObject.toString(), new TypeToken<CommentCircleNoticeEntity>() {
        }.getType());
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_comment_verticle_adv_1;
    }

    @Override
    public void attachView() {
        CommentCircleNoticeEntity commentCircleNoticeEntity = this.noticeEntity;
        if (commentCircleNoticeEntity != null) {
            ((TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_vertical_adv_title)).setText(commentCircleNoticeEntity.getTitle());
            final AdvLoopVerticalViewPager advLoopVerticalViewPager = (AdvLoopVerticalViewPager) ViewHolder.findCachedView(getCardRootView(), R.id.vp_text_advs);
            advLoopVerticalViewPager.setIntervalTime(2000);
            advLoopVerticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
                public void onPageScrollStateChanged(int state) {
                }

                @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
                public void onPageSelected(int position) {
                    // Runs on every selection, including the ones the loop itself triggers, so
                    // restartLoop is called once per page change.
                    AdvLoopVerticalViewPager pager = advLoopVerticalViewPager;
                    if (pager != null) {
                        pager.restartLoop();
                    }
                }
            });
            // A rebind reuses the adapter already on the pager, keeping its pooled views; only the
            // first bind creates one.
            VerticalTextAdvAdapter verticalTextAdvAdapter = (VerticalTextAdvAdapter) advLoopVerticalViewPager.getAdapter();
            if (verticalTextAdvAdapter == null) {
                verticalTextAdvAdapter = new VerticalTextAdvAdapter();
            }
            // Looping has to be on before setEntities, because syncViewCount reads it to size the
            // view pool.
            verticalTextAdvAdapter.loopEnabled = true;
            verticalTextAdvAdapter.setEntities(this.noticeEntity.getList());
            advLoopVerticalViewPager.setAdapter(verticalTextAdvAdapter);
            verticalTextAdvAdapter.notifyDataSetChanged();
            // 50000 is the middle of the 100000 looping count, leaving room to scroll either way;
            // with four pooled views it maps to view 50000 % 4 = 0.
            advLoopVerticalViewPager.setCurrentItem(50000);
            advLoopVerticalViewPager.restartLoop();
            getCardRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entry is picked by the pager position modulo the entry count, matching
                    // how views were bound: with two entries at position 50001, entry 50001 % 2 =
                    // 1 opens, and view 50001 % 4 = 1 was bound to entry 1 % 2 = 1.
                    int size = FansVerticalAdvCard.this.noticeEntity.getList().size();
                    if (size > 0) {
                        int currentItem = advLoopVerticalViewPager.getCurrentItem() % size;
                        // Failures while executing the entry's qurl are printed and swallowed so
                        // the tracking below still runs.
                        try {
                            URLCenter.excuteURL(FansVerticalAdvCard.this.getEvnetListener().getFromActivity(), FansVerticalAdvCard.this.noticeEntity.getList().get(currentItem).getQurl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Tracking runs on every tap, even with an empty list where nothing opens.
                    RDM.stat("event_Z279", null, ReaderApplication.getApplicationImp());
                    EventTrackAgent.onClick(view);
                }
            });
        }
    }

    private class VerticalTextAdvAdapter extends PagerAdapter {
        /**
         * The adapter's own copy of the entries; setEntities replaces its contents, never the list
         * object.
         */
        private List<CommentSingleNoticeEntity> entities;
        /**
         * Pool of inflated item views; when looping, many positions share them by modulo.
         */
        private ArrayList<View> itemViews;
        /**
         * When true and there are at least two entries, getCount reports a large virtual range so
         * scrolling wraps.
         */
        public boolean loopEnabled;
        /**
         * getItemPosition calls not yet matched by a destroyItem; only while it is positive does
         * destroyItem detach a view.
         */
        int pendingDestroyCount;

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view itself, as returned by instantiateItem.
            return view == object;
        }

        private VerticalTextAdvAdapter() {
            this.itemViews = new ArrayList<>();
            this.entities = new ArrayList();
            this.loopEnabled = false;
            this.pendingDestroyCount = 0;
        }

        protected int getItemLayoutId() {
            return R.layout.comment_vertical_single_notice_layout_1;
        }

        /**
         * Looks up the same pager view that attachView binds, through the card root's view cache.
         */
        private ViewGroup getViewPager() {
            return (ViewGroup) ViewHolder.findCachedView(FansVerticalAdvCard.this.getCardRootView(), R.id.vp_text_advs);
        }

        private void bindItemView(View view, final CommentSingleNoticeEntity commentSingleNoticeEntity, int i) {
            if (view != null) {
                final ImageView imageView = (ImageView) view.findViewById(R.id.iv_user_header);
                TextView prefixView = (TextView) view.findViewById(R.id.tv_prefix_content);
                TextView suffixView = (TextView) view.findViewById(R.id.tv_suffix_content);
                // Avatar and texts are bound only when both text views and the entry exist.
                if (prefixView != null && suffixView != null && commentSingleNoticeEntity != null) {
                    String prefix = commentSingleNoticeEntity.getPrefixContent();
                    String suffix = commentSingleNoticeEntity.getSuffixContent();
                    // The avatar loads with the default options; a failed load falls back to the
                    // default user icon.
                    YWImageLoader.displayImageWithConfigAndListener(imageView, commentSingleNoticeEntity.getUserIcon(), YWImageOptionUtil.getInstance().defaultConfig(), new OnImageListener() {
                        @Override // com.ixlefen.component.imageloader.strategy.OnImageListener
                        public void onSuccess(@NotNull Drawable drawable) {
                        }

                        @Override // com.ixlefen.component.imageloader.strategy.OnImageListener
                        public void onFail(@NotNull String str) {
                            imageView.setImageResource(com.xx.pay.R.drawable.skin_user_center_default_user_icon);
                        }
                    });
                    // Prefix and suffix are trimmed, and emoticon codes are turned into images
                    // sized to each view's current text size.
                    prefixView.setText(EmoUtils.parseEmotion(FansVerticalAdvCard.this.getBindPage().getEventListener().getFromActivity(), prefix.trim(), prefixView.getTextSize()));
                    suffixView.setText(EmoUtils.parseEmotion(FansVerticalAdvCard.this.getBindPage().getEventListener().getFromActivity(), suffix.trim(), suffixView.getTextSize()));
                }
            }
        }

        @Override
        public int getCount() {
            List<CommentSingleNoticeEntity> list;
            // Without looping, or with zero or one entry, the count is the real entry count, so a
            // single entry neither scrolls nor wraps.
            if (!this.loopEnabled || (list = this.entities) == null || list.size() <= 1) {
                return this.entities.size();
            }
            return 100000;
        }

        private void addViews(int count) {
            for (int i = 0; i < count; i++) {
                // Inflated with the application context and sized to match the parent on both axes
                // (-1 is MATCH_PARENT).
                View itemView = View.inflate(ReaderApplication.getApplicationImp().getApplicationContext(), getItemLayoutId(), null);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                this.itemViews.add(itemView);
            }
        }

        private void removeViews(int count) {
            for (int i = 0; i < count; i++) {
                // Views are dropped from the front of the pool; setEntities detaches all pager
                // children beforehand.
                this.itemViews.remove(0);
            }
        }

        /**
         * The pool is resized to the entry count, or four for two looping entries; for example,
         * three entries over a five-view pool remove the first two views.
         */
        private void syncViewCount() {
            int size = this.entities.size();
            // Looping over two entities needs a separate view for each of the three live positions.
            if (this.loopEnabled && size == 2) {
                size = 4;
            }
            int size2 = this.itemViews.size();
            if (size > size2) {
                addViews(size - size2);
            } else if (size < size2) {
                removeViews(size2 - size);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            this.pendingDestroyCount++;
            // Returning POSITION_NONE (-2) makes notifyDataSetChanged destroy and re-instantiate
            // every page; each call is counted so the matching destroyItem calls may remove views.
            return -2;
        }

        /**
         * With looping, many positions map to one view by modulo over itemViews, which
         * syncViewCount keeps at a multiple of the entity count. getCount returns the real size when there
         * are 0 or 1 entities, so this never divides by zero.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (this.loopEnabled) {
                position %= this.itemViews.size();
            }
            View view = this.itemViews.get(position);
            // A pooled view can still be attached from another position or an earlier pager state,
            // and an Android view can have only one parent, so it is detached before being added.
            if (view.getParent() == null) {
                container.addView(view);
            } else {
                ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A destroy during ordinary scrolling arrives without a counted getItemPosition and
            // leaves the view attached, since the same pooled view can be serving another
            // position.
            int pending = this.pendingDestroyCount;
            if (pending > 0) {
                this.pendingDestroyCount = pending - 1;
                container.removeView((View) object);
            }
        }

        /**
         * Pager children are cleared before syncViewCount. This way views dropped from the front
         * of itemViews are not left attached. Each remaining view is then bound to the entity at
         * the same index modulo the entity count.
         */
        public void setEntities(List<CommentSingleNoticeEntity> list) {
            // The entries are copied, so later changes to the caller's list do not reach the
            // adapter.
            this.entities.clear();
            this.entities.addAll(list);
            getViewPager().removeAllViews();
            syncViewCount();
            int i = 0;
            while (true) {
                List<CommentSingleNoticeEntity> list2 = this.entities;
                if (list2 != null && this.itemViews != null && i < this.itemViews.size()) {
                    // With two looping entries, the four pooled views get entries 0, 1, 0, 1.
                    bindItemView(this.itemViews.get(i), this.entities.get(i % list2.size()), i);
                    i++;
                } else {
                    return;
                }
            }
        }
    }
}
