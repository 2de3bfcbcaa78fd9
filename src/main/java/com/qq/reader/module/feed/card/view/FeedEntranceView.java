/*
 * Shows one feed entrance tile: an icon with an optional red dot and a name. When the model's icon
 * URL is a PAG file, the static icon is swapped for a PAG animation. The constructor inflates the
 * layout and then the pag_entrance_view stub. setViewData binds the image and text, then
 * showPagIfNecessary asks PagFileLoader for a local file, and a successful load leads to playPag
 * on the main thread. The model's shouldPlayAnim flag is shared between the caller and playPag,
 * which clears it once playback starts so a later bind shows a still frame; the nested model also
 * supplies tracking fields through collect.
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

import androidx.constraintlayout.widget.ConstraintLayout;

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

public class FeedEntranceView extends HookConstraintLayout implements IComponentView {
    /**
     * Result of inflating the stub, or null if that threw; each use checks instanceof PAGView, so
     * without one the tile keeps its static icon.
     */
    private View pagView;

    public FeedEntranceView(Context context) {
        this(context, null);
    }

    public FeedEntranceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_feed_entrance, this, true);
        inflatePagView();
    }

    private void inflatePagView() {
        ViewStub viewStub = (ViewStub) ViewHolder.findCachedView(this, R.id.pag_entrance_view);
        try {
            // A ViewStub can inflate only once because it removes itself from its parent, so this
            // runs from the constructor alone.
            pagView = viewStub.inflate();
        } catch (Throwable e) {
            pagView = null;
            Logger.e("FeedEntranceView", "inflatePagView error e: " + e.getMessage());
        }
    }

    public void setViewData(FeedEntranceModel data) {
        if (pagView instanceof PAGView) {
            // Hidden first so a reused tile does not keep showing the previous model's animation
            // while the new icon loads.
            pagView.setVisibility(GONE);
        }
        ImageView ivEntranceIcon = (ImageView) ViewHolder.findCachedView(this, R.id.iv_entrance_icon);
        ivEntranceIcon.setAlpha(0.8f);
        ImageView ivEntranceRedDot = (ImageView) ViewHolder.findCachedView(this, R.id.iv_entrance_red_dot);
        TextView tvEntranceName = (TextView) ViewHolder.findCachedView(this, R.id.tv_entrance_name);
        YWImageLoader.displayImageWithConfig(ivEntranceIcon, data.iconUrl, YWImageOptionUtil.getInstance().defaultConfig());
        ivEntranceRedDot.setVisibility(data.showRedDot ? VISIBLE : GONE);
        tvEntranceName.setText(data.name);
        // Runs after the static image request, so the icon already has content if the PAG path is
        // skipped or its load fails.
        showPagIfNecessary(data,ivEntranceIcon);
        EventTrackAgent.trackViewData(this,data);
    }

    /**
     * A null model or icon only logs; without a PAGView the static icon is forced visible; a PAG
     * URL starts an asynchronous load; any other URL hides the PAG view.
     */
    public void showPagIfNecessary(FeedEntranceModel model, ImageView ivEntranceIcon) {
        if (model == null) {
            Logger.e("FeedEntranceView", "showPagIfNecessary FeedEntranceModel is null!");
            return;
        }
        if (ivEntranceIcon == null) {
            Logger.e("FeedEntranceView", "showPagIfNecessary ivEntranceIcon is null!");
            return;
        }
        final String url = model.iconUrl;
        if (!(pagView instanceof PAGView)) {
            ivEntranceIcon.setVisibility(VISIBLE);
            Logger.e("FeedEntranceView", "showPagIfNecessary PAGView is not PAGView!");
            return;
        }
        if (PagAnimUtils.isPagUrl(url)) {
            // The icon stays up while the file downloads; onFail only logs, so the icon remains as
            // the fallback.
            ivEntranceIcon.setVisibility(VISIBLE);
            PagFileLoader.load(url, (PAGView) pagView, new DefaultPagRes(), new IPagLoaderListener() {
                @Override
                public void onSuccess(String filePath) {
                    // The listener may be called off the UI thread, and views must be changed on
                    // it, so such calls are posted to this view's queue.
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
                    Logger.d("FeedEntranceView", "PagFileLoader loadForUrl onSuccess--filePath: " + filePath, true);
                }

                @Override
                public void onFail() {
                    Logger.e("FeedEntranceView", "PagFileLoader loadForUrl onFail--model.iconUrl: " + model.iconUrl);
                }
            });
        } else {
            ivEntranceIcon.setVisibility(VISIBLE);
            pagView.setVisibility(GONE);
            Logger.d("FeedEntranceView", "showPagIfNecessary url is not PAGView!");
        }
    }

    /**
     * Sets the background image's layout width, in pixels or a LayoutParams constant; the cast
     * requires its parent to be a ConstraintLayout.
     */
    public void setEntranceBgWidth(int width) {
        ImageView ivEntranceBg = (ImageView) ViewHolder.findCachedView(this, R.id.iv_entrance_bg);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivEntranceBg.getLayoutParams();
        layoutParams.width = width;
        ivEntranceBg.setLayoutParams(layoutParams);
    }

    public void setRedDotVisibility(int visibility) {
        ImageView ivEntranceRedDot = (ImageView) ViewHolder.findCachedView(this, R.id.iv_entrance_red_dot);
        ivEntranceRedDot.setVisibility(visibility);
    }

    /**
     * Loads the file into the PAGView and hides the icon; if shouldPlayAnim is false it shows a
     * still frame, unless the view is already playing, in which case playback is left to run.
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
            Logger.d("FeedEntranceView", "stop anim--this: " + this);
            Logger.d("FeedEntranceView", "stop anim--pagView: " + mPagView);
            Logger.d("FeedEntranceView", "stop anim--pagView.getFile(): " + mPagView.getComposition());
            if (mPagView.isPlaying()) {
                return;
            }
            // show the last frame without playing
            mPagView.setProgress(100.0);
            mPagView.flush();
            return;
        }
        // Plays one run, then clears the flag: a model bound with shouldPlayAnim true animates on
        // this call, and the next bind of the same object takes the still-frame branch.
        mPagView.setRepeatCount(1);
        mPagView.play();
        model.shouldPlayAnim = false;
        Logger.d("FeedEntranceView", "play anim--this: " + this);
        Logger.d("FeedEntranceView", "play--mPagView: " + pagView);
    }

    @Override
    public void setViewData(IComponentData data) {
        // Any other IComponentData type makes this cast throw ClassCastException.
        setViewData((FeedEntranceModel) data);
    }


    public static class FeedEntranceModel implements IComponentData {
        public String iconUrl;
        public String name;
        public boolean showRedDot;
        /**
         * Set by the caller to ask for one animation run; playPag resets it after starting
         * playback.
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
                    // statParams goes through ABTest.appendFlag with the selected_banner_flag key,
                    // is prefixed with stat_params= and is URL-encoded with the platform default
                    // charset as one value; an exception is printed and leaves the other three
                    // entries in place.
                    dataSet.put("param", URLEncoder.encode("stat_params=" + ABTest.getInstance().appendFlag("selected_banner_flag", statParams).toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
