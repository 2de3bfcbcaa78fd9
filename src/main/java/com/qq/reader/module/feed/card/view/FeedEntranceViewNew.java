/*
 * Binds an entrance tile's icon, red dot and name from its nested model, and plays a PAG animation
 * in place of the icon when the icon URL points at a PAG file. Construction inflates
 * layout_feed_entrance_new and then the pag_entrance_view stub, whose result is kept in pagView.
 * Each setViewData call first hides the PAG view and shows the static icon, then
 * showPagIfNecessary loads the file asynchronously. On success, playPag runs on the UI thread. The
 * shouldPlayAnim flag on the model decides between playing once and showing a still frame, and
 * playPag clears it after playing.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.abtest_sdk.ABTest;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.pagloader.DefaultPagRes;
import com.qq.reader.pagloader.IPagLoaderListener;
import com.qq.reader.pagloader.PagAnimUtils;
import com.qq.reader.pagloader.PagFileLoader;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.libpag.PAGFile;
import org.libpag.PAGView;

public class FeedEntranceViewNew extends HookConstraintLayout implements IComponentView {
    /**
     * Null when stub inflation failed; the instanceof PAGView checks make that case fall back to
     * the static icon.
     */
    private View pagView;

    public FeedEntranceViewNew(Context context) {
        this(context, null);
    }

    public FeedEntranceViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedEntranceViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_feed_entrance_new, this, true);
        inflatePagView();
    }

    private void inflatePagView() {
        ViewStub viewStub = (ViewStub) ViewHolder.findCachedView(this, R.id.pag_entrance_view);
        try {
            // Inflation succeeds only on the first call, since the stub leaves the hierarchy,
            // which is why it happens in the constructor.
            pagView = viewStub.inflate();
        } catch (Throwable e) {
            pagView = null;
            Logger.e("FeedEntranceViewNew", "inflatePagView error e: " + e.getMessage());
        }
    }

    public void setViewData(FeedEntranceModel data) {
        if (pagView instanceof PAGView) {
            // Hidden before rebinding so a reused tile does not show the previous animation.
            pagView.setVisibility(GONE);
        }
        ImageView ivEntranceIcon = (ImageView) ViewHolder.findCachedView(this, R.id.iv_entrance_icon);
        ivEntranceIcon.setAlpha(0.8f);
        // Forced visible on each bind because playPag hides it when an animation shows; the PAG
        // branch below leaves it visible while loading.
        ivEntranceIcon.setVisibility(VISIBLE);
        ImageView ivEntranceRedDot = (ImageView) ViewHolder.findCachedView(this, R.id.iv_entrance_red_dot);
        TextView tvEntranceName = (TextView) ViewHolder.findCachedView(this, R.id.tv_entrance_name);
        YWImageLoader.displayImageWithConfig(ivEntranceIcon, data.iconUrl, YWImageOptionUtil.getInstance().defaultConfig());
        ivEntranceRedDot.setVisibility(data.showRedDot ? VISIBLE : GONE);
        tvEntranceName.setText(data.name);
        // Follows the image request so the static icon has content whichever branch is taken.
        showPagIfNecessary(data,ivEntranceIcon);
        EventTrackAgent.trackViewData(this,data);
    }

    /**
     * Null model or icon and a missing PAGView each log and return; a PAG URL triggers
     * PagFileLoader; any other URL hides the PAG view and keeps the icon.
     */
    public void showPagIfNecessary(FeedEntranceModel model, ImageView ivEntranceIcon) {
        if (model == null) {
            Logger.e("FeedEntranceViewNew", "showPagIfNecessary FeedEntranceModel is null!");
            return;
        }
        if (ivEntranceIcon == null) {
            Logger.e("FeedEntranceViewNew", "showPagIfNecessary ivEntranceIcon is null!");
            return;
        }
        final String url = model.iconUrl;
        if (!(pagView instanceof PAGView)) {
            ivEntranceIcon.setVisibility(VISIBLE);
            Logger.e("FeedEntranceViewNew", "showPagIfNecessary PAGView is not PAGView!");
            return;
        }
        if (PagAnimUtils.isPagUrl(url)) {
            PagFileLoader.load(url, (PAGView) pagView, new DefaultPagRes(), new IPagLoaderListener() {
                @Override
                public void onSuccess(String filePath) {
                    // The callback thread is not fixed, so off-UI-thread calls are posted to this
                    // view before touching views.
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        playPag(model, filePath, ivEntranceIcon);
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                playPag(model, filePath, ivEntranceIcon);
                            }
                        });
                    }
                    Logger.d("FeedEntranceViewNew", "PagFileLoader loadForUrl onSuccess--filePath: " + filePath, true);
                }

                @Override
                public void onFail() {
                    // Only logs; the icon made visible in setViewData remains the fallback.
                    Logger.e("FeedEntranceViewNew", "PagFileLoader loadForUrl onFail--model.iconUrl: " + model.iconUrl);
                }
            });
        } else {
            ivEntranceIcon.setVisibility(VISIBLE);
            pagView.setVisibility(GONE);
            Logger.d("FeedEntranceViewNew", "showPagIfNecessary url is not PAGView!");
        }
    }

    public void setRedDotVisibility(int visibility) {
        ImageView ivEntranceRedDot = (ImageView) ViewHolder.findCachedView(this, R.id.iv_entrance_red_dot);
        ivEntranceRedDot.setVisibility(visibility);
    }

    /**
     * Hides the icon, shows the PAGView and sets a composition loaded from filePath, then either
     * plays once or shows a still frame depending on shouldPlayAnim.
     */
    public void playPag(FeedEntranceModel model, String filePath, ImageView ivEntranceIcon) {
        if (!(pagView instanceof PAGView)) {
            return;
        }
        ivEntranceIcon.setVisibility(GONE);
        pagView.setVisibility(VISIBLE);
        PAGView mPagView = (PAGView) pagView;
        mPagView.setComposition(PAGFile.Load(filePath));
        if (!model.shouldPlayAnim) {
            Logger.d("FeedEntranceViewNew", "stop anim--this: " + this);
            Logger.d("FeedEntranceViewNew", "stop anim--pagView: " + mPagView);
            Logger.d("FeedEntranceViewNew", "stop anim--pagView.getFile(): " + mPagView.getComposition());
            // Returning here leaves an animation that is already running alone instead of jumping
            // it to the end.
            if (mPagView.isPlaying()) {
                return;
            }
            // show the last frame without playing
            mPagView.setProgress(100.0);
            mPagView.flush();
            return;
        }
        // One run, then the flag is cleared so rebinding the same model object shows the still
        // frame instead of replaying.
        mPagView.setRepeatCount(1);
        mPagView.play();
        model.shouldPlayAnim = false;
        Logger.d("FeedEntranceViewNew", "play anim--this: " + this);
        Logger.d("FeedEntranceViewNew", "play--mPagView: " + pagView);
    }

    @Override
    public void setViewData(IComponentData data) {
        // Throws ClassCastException for any IComponentData that is not this class's model.
        setViewData((FeedEntranceModel) data);
    }


    public static class FeedEntranceModel implements IComponentData {
        public String iconUrl;
        public String name;
        public boolean showRedDot;
        /**
         * Requests one animation run; playPag sets it back to false after play starts.
         */
        public boolean shouldPlayAnim;
        public String clickSource;
        public String dataType;
        public String dataId;
        public JSONObject statParams;

        @Override
        public void collect(DataSet dataSet) {
            dataSet.put("cl", clickSource);
            dataSet.put("dt", dataType);
            dataSet.put("did", dataId);
            try {
                if (statParams != null) {
                    // Only when statParams is set: the JSON, after ABTest.appendFlag adds the
                    // selected_banner_flag entry, is prefixed with stat_params= and URL-encoded;
                    // exceptions are printed and the three earlier puts remain.
                    dataSet.put("param", URLEncoder.encode("stat_params=" + ABTest.getInstance().appendFlag("selected_banner_flag", statParams).toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
