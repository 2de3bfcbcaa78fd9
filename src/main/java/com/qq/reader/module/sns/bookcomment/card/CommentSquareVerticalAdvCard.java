/*
 * Renders a comment-square card: a title, an icon and a vertical pager that auto-scrolls through
 * short notices, each showing a user avatar and two text parts. parseData fills noticeEntity from
 * the card JSON with Gson. attachView later reads it to bind the header, hand the notice list to
 * the inner adapter, start the pager far into a large virtual range, and install a click handler
 * that opens the current notice's qurl. The adapter keeps a small pool of inflated views and binds
 * each view to an entity once, in setEntities. It hands the views out by position modulo the pool
 * size, so a few views serve 100000 looping positions.
 */
package com.qq.reader.module.sns.bookcomment.card;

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
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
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

public class CommentSquareVerticalAdvCard extends BaseCard {

    /**
     * Null until parseData runs; attachView does nothing while it is null.
     */
    private CommentCircleNoticeEntity noticeEntity;

    public CommentSquareVerticalAdvCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public void attachView() {
        if (noticeEntity == null) {
            return;
        }
        final TextView tvTitle = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_vertical_adv_title);
        ImageView ivIcon = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_vertical_adv_icon);
        tvTitle.setText(noticeEntity.getTitle());
        YWImageLoader.displayImageWithConfig(ivIcon, noticeEntity.getIcon(), YWImageOptionUtil.getInstance().defaultConfig());
        final AdvLoopVerticalViewPager viewPager = (AdvLoopVerticalViewPager) ViewHolder.findCachedView(getCardRootView(), R.id.vp_text_advs);
        viewPager.setIntervalTime(2000);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Every page change calls startLoop again, the same call attachView makes after
            // positioning the pager.
            @Override
            public void onPageSelected(int i) {
                if (viewPager != null) {
                    viewPager.startLoop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // An adapter set by an earlier attachView is reused, so its inflated view pool survives a
        // rebind and setEntities only resizes it.
        VerticalTextAdvAdapter adapter = (VerticalTextAdvAdapter) viewPager.getAdapter();
        if (adapter == null) {
            adapter = new VerticalTextAdvAdapter();
        }
        // loop must be set before setEntities, because syncViewCount and getCount both read it;
        // with loop on and two or more entities the pager reports 100000 pages.
        adapter.loop = true;
        adapter.setEntities(noticeEntity.getList());
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Starting at 50000, the middle of that range, lets the user scroll either way. With three
        // entities the pool holds three views and 50000 % 3 = 2, so the third notice shows first;
        // with two entities the pool holds four views and 50000 % 4 = 0.
        viewPager.setCurrentItem(5000 * 10);
        viewPager.startLoop();
        getCardRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RDM.stat("event_Z181", null, ReaderApplication.getApplicationImp());
                try {
                    // Maps the virtual pager position back to an entity. An empty list divides by
                    // zero here, and the tap opens nothing.
                    int size = noticeEntity.getList().size();
                    // The click picks the entity by position modulo entity count, while the page
                    // shown is picked by position modulo view count; the two agree because the
                    // view count is a multiple of the entity count. With two entities, item 50003
                    // shows view 3, which is bound to entity 3 % 2 = 1, and 50003 % 2 = 1 opens
                    // that same entity.
                    int index = viewPager.getCurrentItem();
                    index = index % size;
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), noticeEntity.getList().get(index).getQurl());
                }catch (Exception exception){
                    exception.printStackTrace();
                }
                EventTrackAgent.onClick(view);
            }
        });
        // Recorded on every attachView, separately from the click stat.
        RDM.stat("event_Z180", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Gson maps the card JSON onto the entity through its @SerializedName fields, and keys
        // absent from the JSON leave fields null. The method reports success unless Gson throws.
        noticeEntity = new Gson().fromJson(jsonObject.toString(), new TypeToken<CommentCircleNoticeEntity>() {
        }.getType());
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_comment_verticle_adv;
    }

    /**
     * Pager adapter over a pool of reusable views. setEntities sizes the pool and binds it, and
     * pages map onto the pool by modulo, so instantiateItem never inflates.
     */
    private class VerticalTextAdvAdapter extends PagerAdapter {

        /**
         * Counts pages that getItemPosition has marked POSITION_NONE. destroyItem detaches a view
         * only while this is positive, so views that scroll off during normal looping stay in the
         * container until instantiateItem moves them.
         */
        int pendingDestroyCount = 0;

        private ArrayList<View> views = new ArrayList<View>();

        private List<CommentSingleNoticeEntity> entities = new ArrayList<CommentSingleNoticeEntity>();

        public boolean loop = false;

        /**
         * Views are inflated without a parent, so full-size layout params are attached by hand
         * before each view joins the pool.
         */
        private void addViews(int size) {
            for (int i = 0; i < size; i++) {
                View view = View.inflate(ReaderApplication.getApplicationImp().getApplicationContext(), getItemLayoutId(), null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                views.add(view);
            }
        }

        private void bindItemView(View root, CommentSingleNoticeEntity entity, int pos) {
            if (root == null) return;
            final ImageView userHeaderImage = (ImageView) root.findViewById(R.id.iv_user_header);
            TextView tvPrefixContent = (TextView) root.findViewById(R.id.tv_prefix_content);
            TextView tvSuffixContent = (TextView) root.findViewById(R.id.tv_suffix_content);
            // Missing text views or a null entity leave the view unbound.
            if (tvPrefixContent == null || tvSuffixContent == null || entity == null) return;
            String prefixContent = entity.getPrefixContent();
            String suffixContent = entity.getSuffixContent();
            // userHeaderImage is final so the failure callback can reach it; only a failed load
            // swaps in the default user icon.
            YWImageLoader.displayImageWithConfigAndListener(userHeaderImage, entity.getUserIcon(), YWImageOptionUtil.getInstance().defaultConfig()
                    , new OnImageListener() {
                        @Override
                        public void onSuccess(@NotNull Drawable drawable) {
                        }

                        @Override
                        public void onFail(@NotNull String s) {
                            userHeaderImage.setImageResource(com.xx.pay.R.drawable.skin_user_center_default_user_icon);
                        }
                    });
            tvPrefixContent.setText(EmoUtils.parseEmotion(getBindPage().getEventListener().getFromActivity(), prefixContent.trim(), tvPrefixContent.getTextSize()));
            tvSuffixContent.setText(EmoUtils.parseEmotion(getBindPage().getEventListener().getFromActivity(), suffixContent.trim(), tvSuffixContent.getTextSize()));
        }

        private ViewGroup getViewPagerContainer() {
            return (ViewGroup) ViewHolder.findCachedView(getCardRootView(), R.id.vp_text_advs);
        }

        /**
         * Drops views from the front of the pool; shrinking five views to three removes the first
         * two.
         */
        private void removeViews(int size) {
            for (int i = 0; i < size; i++) {
                views.remove(0);
            }
        }

        /**
         * Outside the two-entity loop case, the pool ends with exactly one view per entity, and
         * growth appends newly inflated views at the end.
         */
        private void syncViewCount() {
            int newSize = entities.size();
            // Looping over two entities needs a separate view for each of the three live positions.
            if (loop && newSize == 2) {
                newSize = 4;
            }
            int oldSize = views.size();
            if (newSize > oldSize) {
                addViews(newSize - oldSize);
            } else if (newSize < oldSize) {
                removeViews(oldSize - newSize);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (pendingDestroyCount > 0) {
                --pendingDestroyCount;
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            // With looping off, or with a single entity, the count is the plain list size, so one
            // notice gets one page.
            if (loop && entities != null && entities.size() > 1) {
                return 100000;
            }
            return entities.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // After notifyDataSetChanged every current page is reported as gone, and the counter
            // lets the matching destroyItem calls detach them.
            ++pendingDestroyCount;
            return POSITION_NONE;
        }

        public void setEntities(List<CommentSingleNoticeEntity> entities) {
            this.entities.clear();
            // The entities are copied into the adapter's own list, so later changes to the
            // caller's list do not reach the binding.
            this.entities.addAll(entities);
            // Every page view is detached from the pager before the pool is resized and rebound.
            getViewPagerContainer().removeAllViews();
            syncViewCount();
            // After syncViewCount the view count is a multiple of the entity count, so each view is
            // bound to the entity at its index modulo the entity count.
            for (int index = 0; this.entities != null && views != null && index < views.size(); index++) {
                bindItemView(views.get(index), this.entities.get(index % this.entities.size()), index);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (loop) {
                // Virtual positions fold onto the pool; position 50005 with three views gives view
                // 1.
                position = position % views.size();
            }
            View view = views.get(position);
            // A view can have one parent only, so a view still attached is moved from its old slot.
            if (view.getParent() == null) {
                container.addView(view);
            } else {
                ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key.
            return view == o;
        }

        /**
         * Protected, so a subclass can replace the row layout used for every pooled view.
         */
        protected int getItemLayoutId() {
            return R.layout.comment_vertical_single_notice_layout;
        }
    }
}
