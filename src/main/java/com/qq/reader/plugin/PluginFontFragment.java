/*
 * Shows a grid of font plugins under a banner, and turns each plugin's download or use state into
 * item labels and button styles. PluginFontDelegate owns the plugin data and handler lists.
 * onCreateView builds it before initView, because the adapter reads its lists and is registered
 * with it through setAdapterNotify. Pause, resume, destroy and dialog creation are passed straight
 * to the delegate. The adapter reads PluginData and BasePluginHandler at the same position from
 * the two lists, and each item's button click goes back to the delegate through onPluginClick.
 */
package com.qq.reader.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.theme.ISkinnableActivityProcessor;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PluginFontFragment extends ReaderBaseFragment {

    /**
     * Created in onCreateView before the adapter; every lifecycle override dereferences it, so
     * they rely on onCreateView having run first.
     */
    private PluginFontDelegate mPluginFontDelegate;
    private View mRootView;
    /**
     * Only set in initView, which is why the theme callback null-checks it.
     */
    TxtStylePluginsAdapter mAdapter;
    GridView mGridView;

    /**
     * Sets up the banner click, then fills the banner from the first advertisement for a fixed
     * position key. The click handler reads the Advertisement stored as a view tag, so the tag set
     * below decides what a click does. With no ad the tag stays unset and a click falls back to a
     * plain VIEW intent.
     */
    private void addHeaderADV() {
        ImageView mHeaderIcon = (ImageView) mRootView.findViewById(R.id.font_list_banner);
        mHeaderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Advertisement advertisement = (Advertisement) view.getTag(com.xx.pay.R.string.obj_tag);
                if (advertisement != null) {
                    // Jump URLs that URLCenter recognises are run in-app; an exception is only
                    // printed, so a bad URL does not end the click handling.
                    if (URLCenter.isMatchQURL(advertisement.getJumpUrl())) {
                        String qurl = advertisement.getJumpUrl();
                        try {
                            URLCenter.excuteURL(getActivity(), qurl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other ad runs its own action, given this fragment's activity as the
                        // source; the bundle callback does nothing.
                        advertisement.getAdvAction().doAction(new IEventListener() {
                            @Override
                            public Activity getFromActivity() {
                                return getActivity();
                            }

                            @Override
                            public void doFunction(Bundle bundle) {

                            }
                        });
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://download.example/forward/a/590314");
                    intent.setData(content_url);
                    startActivity(intent);
                }

                // Tracked on every click, whichever branch ran.
                EventTrackAgent.onClick(view);
            }
        });

        List<Advertisement> ads = AdvertisementHandle.getInstance(getApplicationContext())
                .getAdvertisements("103096");
        // Only the first ad is used; a null or empty list hides the banner instead.
        if (ads != null && ads.size() > 0) {
            Advertisement ad = ads.get(0);
            YWImageLoader.loadImage(mHeaderIcon,
                    ad.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig());

            // Stored under the obj_tag key so the click listener above can read it back.
            mHeaderIcon.setTag(com.xx.pay.R.string.obj_tag, ad);

        } else {
            mHeaderIcon.setVisibility(View.GONE);
        }
    }

    private void initPluginFontDelegate(Bundle savedData) {
        mPluginFontDelegate = new PluginFontDelegate(savedData, getHandler(), this);
    }

    /**
     * Must run after initPluginFontDelegate: getCount reads the delegate's list, and
     * setAdapterNotify hands this adapter to the delegate as its IAdapterNotify.
     */
    private void initView() {
        mGridView = (GridView) mRootView.findViewById(R.id.font_grid_view);
        // The application context is used only to obtain a LayoutInflater.
        mAdapter = new TxtStylePluginsAdapter(getApplicationContext());
        mGridView.setAdapter(mAdapter);
        mPluginFontDelegate.setAdapterNotify(mAdapter);
    }

    @Override
    public void IOnPause() {
        super.IOnPause();
        mPluginFontDelegate.onPause();
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        mPluginFontDelegate.onResume();
    }

    @Override
    public Dialog createDialog(int id, Bundle arg) {
        return mPluginFontDelegate.createDialog(id, arg);
    }

    @Override
    protected ISkinnableActivityProcessor.Callback createThemeChangeCallBack() {
        ISkinnableActivityProcessor.Callback callback = new ISkinnableActivityProcessor.Callback() {

            @Override
            public void onPostThemeChanged() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPreThemeChanged() {

            }

        };
        return callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.plug_in_font_style, null);
        // Arguments are optional; the delegate receives the key_data bundle or null.
        Bundle savedData = getHashArguments() != null ? ((Bundle) getHashArguments().get("key_data")) : null;
        initPluginFontDelegate(savedData);
        initView();
        // Loading is requested only after the adapter is registered with the delegate.
        mPluginFontDelegate.setActive(true);
        setIsShowNightMask(false);
        mPluginFontDelegate.loadPluginList(null);
        addHeaderADV();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new delegate is created on the next onCreateView, so this call ends the current one.
        mPluginFontDelegate.onDestroy();
    }

    /**
     * Grid adapter with no data of its own: count and rows come from the delegate's lists on every
     * call, so changes there appear after notifyDataSetChanged.
     */
    private class TxtStylePluginsAdapter extends BaseAdapter implements
            PluginFontDelegate.IAdapterNotify {

        /**
         * Caches an item's child views on the convertView tag so recycled items skip findViewById.
         */
        private class ViewHolder {
            private String emptyValue = "";
            TextView installButton;
            View buttonLayout;
            TextView fontSize;
            TextView fontPay;
            ProgressBar progressBar;
            TextView progressText;
            ImageView fontImage;
            TextView freeTag;
            TextView fontName;
        }

        private LayoutInflater inflater;

        public TxtStylePluginsAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mPluginFontDelegate.getPluginDataList().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the PluginData; code that needs the data reads the
            // delegate's list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Sets the button, progress bar and progress text from the handler's state. The blue
         * background and white text are reset first, because a recycled view keeps the styles of
         * the item it showed last. Example: state 2, not suspended, 300 of 1000 downloaded, hides
         * the button and shows a bar with max 1000 and progress 300.
         */
        public void updateViewHolder(BasePluginHandler pluginhandler, ViewHolder holder) {
            int state = pluginhandler.getState();
            String id = pluginhandler.getPluginId();
            boolean isSuspendStarted = pluginhandler.isSuspendStarted();
            holder.buttonLayout.setBackgroundResource(com.xx.pay.R.drawable.selector_round_blue_button);
            holder.installButton.setTextColor(Color.WHITE);
            switch (state) {
                case 1:
                case 5:
                    holder.installButton.setVisibility(View.VISIBLE);
                    holder.installButton.setText("下载");
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    break;
                case 2:
                case 3:
                    // A suspended download shows 继续 in place of progress.
                    if (isSuspendStarted) {
                        holder.installButton.setVisibility(View.VISIBLE);
                        holder.installButton.setText("继续");
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.GONE);
                        holder.installButton.setTextColor(Color.WHITE);
                    } else {
                        holder.installButton.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setMax((int) pluginhandler.getTotalSize());
                        holder.progressBar.setProgress((int) pluginhandler.getDownloadedSize());
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.progressText.setText(Utility.formatProgress(pluginhandler.getDownloadedSize(), pluginhandler.getTotalSize()));
                    }
                    break;
                case 8:
                    holder.installButton.setVisibility(View.VISIBLE);
                    holder.installButton.setText("重试");
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    break;
                // Every other state, including values not listed, shows the button; its text and
                // background depend on whether this plugin's id equals the current font id in
                // ReadConfig.
                default:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    holder.installButton.setVisibility(View.VISIBLE);

                    // The stored current font id is the receiver of equals, so it is expected to
                    // be non-null.
                    if (Config.ReadConfig.getCurrentFontId(getApplicationContext()).equals(
                            id)) {
                        holder.installButton.setText("使用中");
                        holder.buttonLayout.setBackgroundResource(R.drawable.skin_detail_btn_inuse_bg);
                    } else {
                        holder.installButton.setText("使用");
                        holder.buttonLayout.setBackgroundResource(com.xx.pay.R.drawable.selector_round_orange_button);
                    }
                    break;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Data and handler are read at the same position, so both delegate lists must hold at
            // least position + 1 entries.
            final PluginData pluginData = mPluginFontDelegate.getPluginDataList().get(position);
            BasePluginHandler pluginhandler = mPluginFontDelegate.getPluginHandlerList().get(position);
            ViewHolder holder;
            if (convertView == null)// 如果layout为空则 inflate 出来，赋给convertView
            {
                convertView = inflater.inflate(R.layout.plug_in_font_style_item, parent,
                        false);
                holder = new ViewHolder();
                holder.installButton = (TextView) convertView
                        .findViewById(R.id.install_button);
                holder.buttonLayout = convertView.findViewById(R.id.layout_button);
                holder.fontSize = (TextView) convertView
                        .findViewById(R.id.font_size);
                holder.fontPay = (TextView) convertView
                        .findViewById(R.id.font_pay);
                holder.progressBar = (ProgressBar) convertView
                        .findViewById(com.xx.pay.R.id.progress);

                holder.progressText = (TextView) convertView.findViewById(R.id.progress_txt);
                holder.fontImage = (ImageView) convertView.findViewById(R.id.font_img);
                holder.freeTag = (TextView) convertView.findViewById(R.id.font_style_item_free_tag);
                holder.fontName = (TextView) convertView.findViewById(R.id.font_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.fontSize.setText(pluginData.getFileSize());
            holder.fontPay.setText(pluginData.getPrice()
                    + PluginFontFragment.this.getResources().getString(R.string.charge_gift_bookcoin));
            holder.fontName.setText(pluginData.getName());

            // buyState 1 hides both the free tag and the price. Otherwise freeType decides: "0"
            // shows 免费, "2" shows 限免, and "1" or any other value shows the price. Example:
            // buyState 0 with freeType "2" shows the tag and hides the price. With a null
            // freeType, the visibility left by the last bound item stays.
            String tag = pluginData.getFreeType();
            int isFree = pluginData.getBuyState();
            if (isFree == 1) {
                holder.freeTag.setVisibility(View.GONE);
                holder.fontPay.setVisibility(View.GONE);
            } else if (tag != null) {
                if (tag.equals("0")) {
                    holder.freeTag.setBackgroundResource(R.drawable.skinlist_tag_shape);
                    holder.freeTag.setText("免费");
                    holder.freeTag.setVisibility(View.VISIBLE);
                    holder.fontPay.setVisibility(View.GONE);
                } else if (tag.equals("1")) {
                    holder.freeTag.setVisibility(View.GONE);
                    holder.fontPay.setVisibility(View.VISIBLE);
                } else if (tag.equals("2")) {
                    holder.freeTag.setBackgroundResource(R.drawable.skinlist_tag_shape);
                    holder.freeTag.setText("限免");
                    holder.freeTag.setVisibility(View.VISIBLE);
                    holder.fontPay.setVisibility(View.GONE);
                } else {
                    holder.freeTag.setVisibility(View.GONE);
                    holder.fontPay.setVisibility(View.VISIBLE);
                }
            }
            // The system font uses a local icon; setImageDrawable(null) clears an image loaded for
            // the item this view showed before, so the background resource is visible.
            if (Config.ReadConfig.SYSTEM_FONT_ID.equals(pluginData.getId())) {
                holder.fontName.setVisibility(View.VISIBLE);
                holder.fontImage.setImageDrawable(null);
                holder.fontImage.setBackgroundResource(R.drawable.front_system_icon);
                holder.fontImage.setVisibility(View.VISIBLE);
            } else {
                // For other fonts the name is the fallback: on success the loaded image replaces
                // the name, and on failure the name shows and the image is hidden.
                YWImageLoader
                        .displayImageWithConfigAndListener(holder.fontImage,
                                pluginData
                                        .getImageUrl(),
                                YWImageOptionUtil.getInstance().defaultConfig(), new OnImageListener() {
                                    @Override
                                    public void onSuccess(@NotNull Drawable drawable) {
                                        holder.fontName.setVisibility(View.INVISIBLE);
                                        holder.fontImage.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onFail(@NotNull String s) {
                                        holder.fontName.setVisibility(View.VISIBLE);
                                        holder.fontImage.setVisibility(View.INVISIBLE);
                                    }
                                });
            }
            // Button state is applied after the text fields, on the same holder.
            updateViewHolder(pluginhandler, holder);
            // The button is bound to a stats model carrying the plugin id, so its clicks are
            // tagged with that font.
            StatisticsBinder.bind(holder.buttonLayout, new BaseItemModel(pluginData.getId(), "fontid"));
            // Each bind sets a new listener that captures this item's PluginData, replacing the
            // listener from the item the view showed last.
            holder.buttonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPluginFontDelegate.onPluginClick(pluginData);
                    EventTrackAgent.onClick(v);
                }
            });

            return convertView;
        }

    }

    @Override
    public void showProgress(@StringRes int message) {
        ProgressDialogHelper.show(this, message);
    }
}
