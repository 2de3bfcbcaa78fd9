/*
 * Lists font plugins for the reading page in a vertical RecyclerView, building each row's info
 * line and action button from its PluginData and BasePluginHandler. PluginFontDelegateReadPage
 * holds both lists. onCreateView creates it from the key_data arguments before the adapter that
 * reads it, and lifecycle and dialog calls are passed on to it. When the delegate reports a font
 * change, the fragment sends message 1200 to the host's handler if the host is a
 * ReaderBaseActivity. The book id from the arguments is attached to the window and button
 * statistics.
 */
package com.qq.reader.plugin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.stat.StatisticsUtils;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticDialogStat;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.readerui.theme.ThemeManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.theme.ISkinnableActivityProcessor;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import org.jetbrains.annotations.NotNull;

/**
 * 字体Fragment
 */

public class PluginFontFragmentReadPage extends ReaderBaseFragment {

    /**
     * Key for the book id inside the key_data bundle.
     */
    public static final String KEY_BID = "key_bid";

    private static final String TAG = "PluginFontFragmentReadP";

    private PluginFontDelegateReadPage mPluginFontDelegate;
    /**
     * Stays null when no key_data bundle was given.
     */
    private String bid;
    private View mRootView;
    private FontAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Builds a new state list with 18dp corners. When the theme id is 0, the normal state uses
     * red500 and the disabled state red200. Otherwise they use the theme highlight color, full and
     * scaled by 0.4. A fresh drawable is built on each call, so each button owns its own drawable
     * and the next bind picks up the current theme.
     */
    private Drawable getLightButtonDrawable() {
        boolean isLight = ThemeManager.getInstance().getThemeId() == 0;

        GradientDrawable normalDrawable = new ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadius(YWCommonUtil.dpToPx(18f))
                .setSolidColor(isLight ? ResourcesCompat.getColor(getResources(), R.color.common_color_red500, null) :
                        ThemeManager.getInstance().getThemeColor("THEME_COLOR_HIGHLIGHT"))
                .build();

        GradientDrawable disableDrawable = new ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadius(YWCommonUtil.dpToPx(18f))
                .setSolidColor(isLight ? ResourcesCompat.getColor(getResources(), R.color.common_color_red200, null) :
                        ThemeManager.getInstance().getThemeColorScaled("THEME_COLOR_HIGHLIGHT", 0.4f)
                )
                .build();

        // A StateListDrawable uses the first entry that matches, so the disabled entry is added
        // before the normal one to take effect.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(ColorDrawableUtils.STATE_DISABLED, disableDrawable);
        stateListDrawable.addState(ColorDrawableUtils.STATE_NORMAL, normalDrawable);
        return stateListDrawable;
    }

    private Drawable getUsingButtonDrawable() {
        return new ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadius(YWCommonUtil.dpToPx(18f))
                .setSolidColor(getResources().getColor(R.color.common_color_orange600))
                .build();
    }

    private void initPluginFontDelegate(Bundle savedData) {
        mPluginFontDelegate = new PluginFontDelegateReadPage(savedData, getHandler(), this);
        // Runs on each font change reported by the delegate; a host that is not a
        // ReaderBaseActivity, or that has no handler, gets no message.
        mPluginFontDelegate.setOnFontChangeListener(() -> {
            // 通知宿主阅读页
            if(getActivity() instanceof ReaderBaseActivity) {
                Handler handler = ((ReaderBaseActivity) getActivity()).getHandler();
                if(handler != null) {
                    handler.sendEmptyMessage(1200);
                }
            }
        });
    }

    /**
     * The delegate must exist first, since getItemCount reads its list and setAdapterNotify
     * registers this adapter with it.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) mRootView.findViewById(com.xx.reader.R.id.recycler_view);
        mAdapter = new FontAdapter(getApplicationContext());
        mRecyclerView.setAdapter(mAdapter);
        mPluginFontDelegate.setAdapterNotify(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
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

    /**
     * Rebinding after a theme change rebuilds the button drawables, which read ThemeManager
     * colors.
     */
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
        mRootView = inflater.inflate(com.xx.reader.R.layout.plug_in_font_style_read_page, null);
        Bundle bundle = null;
        // bid is read only when both the arguments and key_data are present; the delegate receives
        // the same bundle or null.
        if (getHashArguments() != null) {
            bundle = (Bundle) getHashArguments().get("key_data");
            if (bundle != null) {
                bid = bundle.getString(KEY_BID);
            }
        }
        initPluginFontDelegate(bundle);
        initView();
        mPluginFontDelegate.setActive(true);
        setIsShowNightMask(false);
        // Loading starts only after the adapter is registered with the delegate.
        mPluginFontDelegate.loadPluginList(null);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPluginFontDelegate.onDestroy();
    }

    /**
     * Binds window-level statistics with the book id to the root once the view exists.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsBinder.bind(mRootView, new AppStaticDialogStat("read_page_menu_setting_window_font_window", StatisticsUtils.buildBidJson(bid)));
    }

    /**
     * Holds no data; rows and count come from the delegate's two lists, read at the same position.
     */
    private class FontAdapter extends RecyclerView.Adapter<RecyclerViewHolder> implements PluginFontDelegate.IAdapterNotify {

        private final Context context;

        public FontAdapter(Context context) {
            this.context = context;
        }

        @NotNull
        private String buildTitleText(PluginData data, BasePluginHandler handler, RecyclerViewHolder holder) {
            holder.limitFreeTag.setVisibility(View.INVISIBLE);
            if(handler.getState() == 4) {
                return "已下载";
            }
            String oneOrder = data.getFileSize();
            // new StringBuilder throws on a null String, so getFileSize is expected to be
            // non-null; an empty size only drops the leading dot.
            StringBuilder builder = new StringBuilder(oneOrder);
            int isFree = data.getBuyState();
            if (isFree == 1) {
                if(!TextUtils.isEmpty(oneOrder)) {
                    builder.append("·");
                }
                builder.append("已购买");
            } else {
                String tag = data.getFreeType();
                holder.limitFreeTag.setVisibility(View.INVISIBLE);
                boolean showPrice = true;
                // A null or empty freeType shows the price; "0" and "2" hide it, "2" also shows
                // the tag; "1" and unknown values show it.
                if (!TextUtils.isEmpty(tag)) {
                    if (tag.equals("0")) {
                        showPrice = false;
                    } else if (tag.equals("1")) {
                        showPrice = true;
                    } else if (tag.equals("2")) {
                        showPrice = false;
                        holder.limitFreeTag.setVisibility(View.VISIBLE);
                    } else {
                        showPrice = true;
                    }
                }
                if(showPrice) {
                    if(!TextUtils.isEmpty(oneOrder)) {
                        builder.append("·");
                    }
                    builder.append(data.getPrice());
                    builder.append(getResources().getString(com.xx.reader.R.string.charge_gift_bookcoin));
                }

            }
            return builder.toString();
        }

        private void onItemClick(PluginData data, View view) {
            mPluginFontDelegate.onPluginClick(data);
            EventTrackAgent.onClick(view);
        }

        /**
         * Maps the handler state to button text and background. The button is enabled first,
         * because a recycled row may have been disabled as 使用中. During an active download (state 2
         * or 3, not suspended) the button shows formatted progress with no background. Unlisted
         * states fall to default: 使用中, disabled so the drawable's disabled entry applies, or 使用,
         * enabled.
         */
        private void updateButton(BasePluginHandler pluginhandler, RecyclerViewHolder holder) {
            int state = pluginhandler.getState();
            String id = pluginhandler.getPluginId();
            holder.buttonText.setEnabled(true);
            boolean isSuspendStarted = pluginhandler.isSuspendStarted();
            switch (state) {
                case 1:
                case 5:
                    holder.buttonText.setText("下载");
                    setLightButtonBackground(holder);
                    break;
                case 2:
                case 3:
                    if (isSuspendStarted) {
                        holder.buttonText.setText("继续");
                        setLightButtonBackground(holder);
                    } else {
                        holder.buttonText.setText(Utility.formatProgress(pluginhandler.getDownloadedSize(), pluginhandler.getTotalSize()));
                        holder.buttonText.setBackground(null);
                    }
                    break;
                case 8:
                    holder.buttonText.setText("重试");
                    setLightButtonBackground(holder);
                    break;
                default:
                    // The stored current font id is the receiver of equals, so it is expected to
                    // be non-null.
                    if (Config.ReadConfig.getCurrentFontId(getApplicationContext()).equals(id)) {
                        holder.buttonText.setText("使用中");
                        holder.buttonText.setEnabled(false);
                        setLightButtonBackground(holder);
                    } else {
                        holder.buttonText.setText("使用");
                        holder.buttonText.setBackground(getLightButtonDrawable());
                        holder.buttonText.setEnabled(true);
                    }
                    break;
            }
        }

        private void setLightButtonBackground(RecyclerViewHolder holder) {
            holder.buttonText.setBackground(getLightButtonDrawable());
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
            final PluginData data = mPluginFontDelegate.getPluginDataList().get(position);
            BasePluginHandler pluginhandler = mPluginFontDelegate.getPluginHandlerList().get(position);
            holder.fontName.setText(data.getName());
            holder.infoText.setText(buildTitleText(data, pluginhandler, holder));
            if (Config.ReadConfig.SYSTEM_FONT_ID.equals(data.getId())) {
                holder.fontName.setVisibility(View.VISIBLE);
                holder.fontImage.setVisibility(View.INVISIBLE);
                holder.infoText.setVisibility(View.INVISIBLE);
            } else {
                holder.infoText.setVisibility(View.VISIBLE);
                holder.fontName.setVisibility(View.VISIBLE);
                holder.fontImage.setVisibility(View.VISIBLE);
                // On success the icon is tinted with the secondary theme color, and the
                // limited-free tag is placed from the parent start at the icon's intrinsic width
                // plus 24dp. On failure the name stays and the tag sits 8dp after it. Example: a
                // 120px-wide icon where 24dp is 72px gives a left margin of 192px.
                YWImageLoader
                        .displayImageWithConfigAndListener(holder.fontImage,
                                data
                                        .getIconUrl(),
                                YWImageOptionUtil.getInstance().getFontIconOptions(), new OnImageListener() {
                                    @Override
                                    public void onSuccess(@NotNull Drawable drawable) {
                                        holder.fontName.setVisibility(View.INVISIBLE);
                                        holder.fontImage.setVisibility(View.VISIBLE);
                                        ColorDrawableUtils.tintDrawables(ThemeManager.getInstance().getThemeColor("THEME_COLOR_SECONDARY"), drawable);
                                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.limitFreeTag.getLayoutParams();
                                        layoutParams.leftMargin = drawable.getIntrinsicWidth() + YWCommonUtil.dpToPx(24f);
                                        // 0 is ConstraintLayout's PARENT_ID, so the tag is
                                        // measured from the parent's start.
                                        layoutParams.startToStart = 0;
                                        holder.limitFreeTag.setLayoutParams(layoutParams);
                                    }

                                    @Override
                                    public void onFail(@NotNull String s) {
                                        holder.fontName.setVisibility(View.VISIBLE);
                                        holder.fontImage.setVisibility(View.INVISIBLE);
                                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.limitFreeTag.getLayoutParams();
                                        layoutParams.startToEnd = com.xx.reader.R.id.font_name;
                                        layoutParams.leftMargin = YWCommonUtil.dpToPx(8f);
                                        holder.limitFreeTag.setLayoutParams(layoutParams);
                                    }
                                });
            }
            updateButton(pluginhandler, holder);
            // Button stats carry both the plugin id and the book id.
            StatisticsBinder.bind(holder.buttonText, new AppStaticButtonStat(data.getId(), StatisticsUtils.buildBidJson(bid)));
            // The lambda captures this row's data, replacing the previous listener when the holder
            // is rebound.
            holder.buttonText.setOnClickListener(v -> onItemClick(data, v));
        }

        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, as RecyclerView requires, so the
            // item's layout params are resolved.
            View view = LayoutInflater.from(context).inflate(com.xx.reader.R.layout.plug_in_font_style_item_read_page, parent, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return mPluginFontDelegate.getPluginDataList().size();
        }
    }

    /**
     * Looks up each row's views once per holder; buttonText comes from the pay module's R, the
     * rest from the reader's R.
     */
    private static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView buttonText;
        ImageView fontImage;
        TextView fontName;

        TextView infoText;
        TextView limitFreeTag;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            buttonText = itemView.findViewById(R.id.buttonText);
            fontImage = itemView.findViewById(com.xx.reader.R.id.font_img);
            fontName = itemView.findViewById(com.xx.reader.R.id.font_name);

            infoText = itemView.findViewById(com.xx.reader.R.id.info_text);

            limitFreeTag = itemView.findViewById(com.xx.reader.R.id.limit_free_tag);

        }
    }

    @Override
    public boolean needSetImmerseMode() {
        return false;
    }

    @Override
    public void showProgress(@StringRes int message) {
        ProgressDialogHelper.show(this, message);
    }
}
