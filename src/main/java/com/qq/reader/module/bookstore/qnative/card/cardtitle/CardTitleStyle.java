/*
 * Restyles a card header (UnifyCardTitle) in place. The constructor looks up the title, subtitle,
 * icon, right-hand text and more-button views once, then applies an integer style type. applyStyle
 * first clears the more-layout pill, then dispatches on the type to one of many private presets.
 * The presets set text sizes, colors, typefaces, visibility, root height and padding. A preset
 * only overwrites what it touches, so calling applyStyle again layers the new preset over earlier
 * changes rather than restoring earlier values. Several presets end with updateMoreLayout, which
 * draws the right text and icon as a rounded pill only when both are visible and filled at that
 * moment.
 */
package com.qq.reader.module.bookstore.qnative.card.cardtitle;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.ViewHolder;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

public class CardTitleStyle {
    /**
     * Child views of the header, resolved once in the constructor and reused by the presets. Many
     * presets null-check them before use, but some dereference titleView, titleIcon, rootView,
     * subTitleBelowTitleView or moreLayout directly, so those presets need the views present.
     */
    private View rootView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView rightTextView;
    private ImageView titleIcon;
    private ImageView rightIcon;
    private TextView subTitleBelowTitleView;
    private LinearLayout moreLayout;
    /**
     * The header itself, kept so that the flash-sale presets can swap in a middle layout through
     * setMiddleLayout.
     */
    private UnifyCardTitle cardTitle;

    /**
     * Creates the style helper for one header; the lookups use the header as root, and the initial
     * type goes through the same applyStyle path used for later restyling.
     */
    CardTitleStyle(UnifyCardTitle cardTitle, int type) {
        titleView = (TextView) ViewHolder.findCachedView(cardTitle, R.id.tv_title);
        subTitleView = (TextView) ViewHolder.findCachedView(cardTitle, R.id.tv_sub_title);
        titleIcon = (ImageView) ViewHolder.findCachedView(cardTitle, R.id.iv_title_icon);
        rightTextView = (TextView) ViewHolder.findCachedView(cardTitle, R.id.tv_right_txt);
        rightIcon = (ImageView) ViewHolder.findCachedView(cardTitle, R.id.iv_right_icon);
        rootView = ViewHolder.findCachedView(cardTitle, R.id.rl_rootView);
        subTitleBelowTitleView = (TextView) ViewHolder.findCachedView(cardTitle, R.id.tv_subTitle_below_title);
        moreLayout = (LinearLayout) ViewHolder.findCachedView(cardTitle, R.id.ll_more); // 初始化 moreLayout
        // Must be assigned before the applyStyle call below, because types 2 and 14 call
        // cardTitle.setMiddleLayout and would throw on a null field.
        this.cardTitle = cardTitle; // 初始化cardTitle
        applyStyle(type);
    }

    /**
     * 更新样式
     */
    public void applyStyle(int styleType) {
        // Clearing the pill first means presets that never call updateMoreLayout, such as types 1,
        // 4 and 13, end with a plain more-layout, while presets that do call it recompute the pill
        // from the current text and icon.
        resetMoreLayout();
        // Types 0 to 23 and 81 select presets; any other value hits default and changes nothing
        // beyond the reset above. Some cases combine helpers: type 10 is the base preset with zero
        // side padding, type 23 the base preset with 16dp side padding, and type 12 the icon
        // preset followed by a second updateMoreLayout call.
        switch (styleType) {
            case 0:
                applyBaseStyle();
                break;
            case 1:
                applyMinimalStyle();
                break;
            case 2:
                applyFlashSaleStyle();
                break;
            case 3:
                // Types 3 and 11 both start from the minimal preset inside setRightIconVisible;
                // they differ only in whether the right icon is shown afterwards.
                setRightIconVisible(true);
                break;
            case 4:
                showSubTitleBelow();
                break;
            case 5:
                applyMoreStyle();
                break;
            case 6:
                applyPlainStyle();
                break;
            case 7:
                applyMediumStyle();
                break;
            case 8:
                applyHollowBlueButton();
                break;
            case 9:
                applyHollowOrangeButton();
                break;
            case 10:
                applyBaseStyle();
                setRootPadding(0, 0);
                break;
            case 11:
                setRightIconVisible(false);
                break;
            case 12:
                applyIconStyle();
                updateMoreLayout();
                break;
            case 13:
                applySingleLineStyle();
                break;
            case 14:
                applyFlashSaleLayout();
                break;
            case 15:
                applyVipStyle();
                break;
            case 16:
                applyCompactStyle();
                break;
            case 17:
                applySmallStyle();
                break;
            case 18:
                applyBannerStyle();
                break;
            case 19:
                applySmallIconStyle();
                break;
            case 20:
                applyImageTitleStyle();
                break;
            case 21:
                applyTitleOnlyStyle();
                break;
            case 22:
                applyMarginIconStyle();
                break;
            case 23:
                applyBaseStyle();
                setRootPadding(16, 16);
                break;

            case 81:
                applyHollowBlueButtonStyle();
                break;
            default:
                break;
        }
    }

    /**
     * Type 22 builds a 32dp header like the icon preset, but the right icon gets a 2dp left and
     * 1dp bottom margin. The new LinearLayout.LayoutParams copies only width and height from the
     * old params, so any other margins on the icon are replaced. Unlike type 12, it does not call
     * updateMoreLayout, so the more-layout stays in the reset state left by applyStyle.
     */
    private void applyMarginIconStyle() {
        setRootHeight(32);
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        if (titleView != null) {
            // getDimension returns a size already in pixels, so it is passed with COMPLEX_UNIT_PX
            // to avoid scaling it a second time.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_4));
            titleView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray900));
        }
        if (subTitleView != null) {
            subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_3));
            subTitleView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray400));
        }
        if (rightTextView != null) {
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_2));
            rightTextView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray400));
            rightTextView.setVisibility(View.VISIBLE);
        }
        if (rightIcon != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(rightIcon.getLayoutParams());
            layoutParams.setMargins(YWCommonUtil.dpToPx(2f), 0, 0, YWCommonUtil.dpToPx(1f));
            rightIcon.setLayoutParams(layoutParams);
            rightIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Type 20 replaces the text title with an image. The header wraps its content height, the
     * title icon is stretched with FIT_XY to exactly 69 by 17 dp, and titleView is set GONE. The
     * cast requires titleIcon's params to be RelativeLayout params, and rootView, titleIcon and
     * titleView are used without null checks.
     */
    private void applyImageTitleStyle() {
        rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleIcon.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) titleIcon.getLayoutParams();
        iconParams.width = YWCommonUtil.dpToPx(69f);
        iconParams.height = YWCommonUtil.dpToPx(17f);
        titleIcon.setLayoutParams(iconParams);
        titleIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        titleView.setVisibility(View.GONE);
        if (rightTextView != null) {
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources().getDimension(com.xx.pay.R.dimen.text_size_class_1));
            rightTextView.setTextColor(resources().getColor(com.xx.pay.R.color.common_color_gray600));
            rightTextView.setVisibility(View.VISIBLE);
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
        }
        // Runs last so that the pill check sees the right text and icon already made visible
        // above.
        updateMoreLayout();
    }

    /**
     * Looks up the application resources on each call; presets mix this helper with a local
     * Resources variable, and both read from the same application object.
     */
    private Resources resources() {
        return ReaderApplication.getApplicationImp().getResources();
    }

    /**
     * Used for type 4 and reused by type 5: hides the inline subtitle and shows the one below the
     * title. Neither view is null-checked and no text is copied between them, so the below-title
     * view shows whatever text it already holds.
     */
    private void showSubTitleBelow() {
        subTitleView.setVisibility(View.GONE); // 隐藏 subTitleView
        subTitleBelowTitleView.setVisibility(View.VISIBLE); // 显示 subTitleBelowTitleView
    }

    /**
     * Used for type 0 and as the base for types 6, 7, 10, 14, 17, 19 and 23 and for the button
     * presets. It sets a normal-weight title and subtitle, shows the right text and icon, then
     * runs a pill check. It leaves root height, padding, the title icon and subtitle placement
     * untouched, so those keep whatever an earlier preset set.
     */
    private void applyBaseStyle() {
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        if (titleView != null) {
            titleView.setTypeface(null, Typeface.NORMAL);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_6));
            titleView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray900));
        }
        if (subTitleView != null) {
            subTitleView.setTypeface(null, Typeface.NORMAL);
            subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_3));
            subTitleView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray400));
        }
        if (rightTextView != null) {
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_1));
            rightTextView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray600));
            rightTextView.setVisibility(View.VISIBLE);
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
        }
        updateMoreLayout();
    }

    /**
     * Type 5 builds a 50dp header with the subtitle below the title. Both titles and the right
     * text use keep_gray0, and the right text is replaced by R.string.more. ll_more is looked up
     * again under rootView to get a 16dp bottom margin when its params are RelativeLayout params.
     * resetMoreLayout does not touch margins, so that margin persists across later style changes.
     */
    private void applyMoreStyle() {
        setRootHeight(50);
        showSubTitleBelow(); // 显示 subTitleBelowTitleView
        titleView.setTextColor(resources().getColor(com.xx.pay.R.color.keep_gray0));
        titleView.setPadding(0, 0, 0, YWCommonUtil.dpToPx(4f));
        subTitleBelowTitleView.setTextColor(resources().getColor(com.xx.pay.R.color.keep_gray0));
        subTitleBelowTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources().getDimension(com.xx.pay.R.dimen.text_size_class_2));
        rightTextView.setTextColor(resources().getColor(com.xx.pay.R.color.keep_gray0));
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources().getDimension(com.xx.pay.R.dimen.text_size_class_2));
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(resources().getString(R.string.more));
        // 更新 moreLayout 的 bottomMargin
        ViewGroup.LayoutParams layoutParams = ViewHolder.findCachedView(rootView, R.id.ll_more).getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = YWCommonUtil.dpToPx(16f);
        }
        // Makes the root transparent, and the closing resetMoreLayout keeps the more-layout free
        // of a pill even though the right text is visible; the right icon's visibility is not
        // changed here.
        rootView.setBackgroundColor(resources().getColor(com.xx.pay.R.color.transparent));
        resetMoreLayout();
    }

    /**
     * Used for type 1 and as the first step of types 3 and 11. It builds a 24dp header with a
     * small gray title whose padding is cleared, and sets the subtitle, right text and right icon
     * GONE. No pill check follows, so the more-layout stays as applyStyle reset it.
     */
    private void applyMinimalStyle() {
        setRootHeight(24);
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        if (titleView != null) {
            titleView.setPadding(0, 0, 0, 0);
            titleView.setTypeface(null, Typeface.NORMAL);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_2));
            titleView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray400));
        }
        if (subTitleView != null) {
            subTitleView.setVisibility(View.GONE);
        }
        if (rightTextView != null) {
            rightTextView.setVisibility(View.GONE);
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Type 14 runs the full base preset and then adds the flash-sale middle layout; type 2, by
     * contrast, skips the base text styling.
     */
    private void applyFlashSaleLayout() {
        applyBaseStyle();
        cardTitle.setMiddleLayout(R.layout.today_flash_sale_time_title);
    }

    /**
     * Type 21 restyles only the title text; the other views, root size and the more-layout reset
     * are left as they were.
     */
    private void applyTitleOnlyStyle() {
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        if (titleView != null) {
            titleView.setTypeface(null, Typeface.NORMAL);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_6));
            titleView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray900));
        }
    }

    /**
     * Type 12, which applyStyle follows with a second updateMoreLayout call, builds a 32dp header
     * with a mid-size title and right text.
     */
    private void applyIconStyle() {
        setRootHeight(32);
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_4));
            titleView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray900));
        }
        if (subTitleView != null) {
            subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_3));
            subTitleView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray400));
        }
        if (rightTextView != null) {
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_2));
            rightTextView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray600));
            rightTextView.setVisibility(View.VISIBLE);
        }
        if (rightIcon != null) {
            // Rebuilding the params from the old ones keeps only width and height, so this clears
            // margins such as the ones set by type 22 or the 1dp bottom margin from type 3.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(rightIcon.getLayoutParams());
            rightIcon.setLayoutParams(layoutParams);
            rightIcon.setVisibility(View.VISIBLE);
        }

        updateMoreLayout();
    }

    /**
     * Type 6 is the base preset without the pill: the trailing resetMoreLayout undoes whatever
     * updateMoreLayout inside applyBaseStyle applied. The typeface line repeats what
     * applyBaseStyle already set.
     */
    private void applyPlainStyle() {
        applyBaseStyle();
        if (titleView != null) {
            titleView.setTypeface(null, Typeface.NORMAL);
        }
        resetMoreLayout();
    }

    /**
     * Type 7 is the base preset with 16dp side padding (setRootPadding forces top and bottom to 0)
     * and a smaller title size. Unlike type 17, it keeps the pill decided inside applyBaseStyle.
     */
    private void applyMediumStyle() {
        applyBaseStyle();
        setRootPadding(16, 16);
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources().getDimension(com.xx.pay.R.dimen.text_size_class_4));
        }
    }

    /**
     * Type 17 uses the same sizing as type 7 but ends with resetMoreLayout, so no pill is shown.
     */
    private void applySmallStyle() {
        applyBaseStyle();
        setRootPadding(16, 16);
        if (titleView != null) {
            titleView.setTypeface(null, Typeface.NORMAL);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources().getDimension(com.xx.pay.R.dimen.text_size_class_4));
        }
        resetMoreLayout();
    }

    /**
     * Type 15 builds a 70dp header whose vertical padding of 18dp plus 28dp leaves 24dp for
     * content, centered vertically when the root is a RelativeLayout. It shows a crown icon before
     * a bold gold title, hides the subtitle and sets the right text to R.string.change. titleIcon
     * is used without a null check.
     */
    private void applyVipStyle() {
        setRootHeight(70);
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        if (rootView != null) {
            rootView.setPadding(YWCommonUtil.dpToPx(16f), YWCommonUtil.dpToPx(18f), YWCommonUtil.dpToPx(16f), YWCommonUtil.dpToPx(28f));
            if (rootView instanceof RelativeLayout) {
                ((RelativeLayout) rootView).setGravity(Gravity.CENTER_VERTICAL);
            }
        }
        titleIcon.setImageDrawable(resources().getDrawable(R.drawable.icon_crown_vip_title));
        titleIcon.setVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_4));
            titleView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gold700));
        }
        if (subTitleView != null) {
            subTitleView.setVisibility(View.GONE);
        }
        if (rightTextView != null) {
            rightTextView.setText(resources.getString(R.string.change));
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gold700));
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
            // The 12dp size and 2dp left margin are written into the existing params object
            // without a setLayoutParams call, and the cast requires the icon's params to be
            // LinearLayout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightIcon.getLayoutParams();
            params.width = YWCommonUtil.dpToPx(12f);
            params.height = YWCommonUtil.dpToPx(12f);
            params.leftMargin = YWCommonUtil.dpToPx(2f);
            rightIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Type 16 is like the base preset but has a fixed 32dp height and 4dp bottom padding under the
     * title and subtitle.
     */
    private void applyCompactStyle() {
        setRootHeight(32);
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        if (titleView != null) {
            titleView.setTypeface(null, Typeface.NORMAL);
            titleView.setPadding(0, 0, 0, YWCommonUtil.dpToPx(4f));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_6));
            titleView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray900));
        }
        if (subTitleView != null) {
            subTitleView.setPadding(0, 0, 0, YWCommonUtil.dpToPx(4f));
            subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_3));
            subTitleView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray400));
        }
        if (rightTextView != null) {
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_1));
            rightTextView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray600));
            rightTextView.setVisibility(View.VISIBLE);
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
        }
        updateMoreLayout();
    }

    /**
     * Type 13 is like type 1 but leaves the right icon and the title padding as they were.
     */
    private void applySingleLineStyle() {
        setRootHeight(24);
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        if (titleView != null) {
            titleView.setTypeface(null, Typeface.NORMAL);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_2));
            titleView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray400));
        }
        if (subTitleView != null) {
            subTitleView.setVisibility(View.GONE); // 隐藏副标题
        }
        if (rightTextView != null) {
            rightTextView.setVisibility(View.GONE); // 隐藏右侧文字
        }
    }

    /**
     * Type 8 turns the right text slot into a hollow blue button. The rebuilt params keep only
     * width and height from the old ones and add a 1dp bottom margin. The color state list lets
     * the text color follow the selector's states.
     */
    private void applyHollowBlueButton() {
        applyButtonStyle();
        if (rightTextView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(rightTextView.getLayoutParams());
            layoutParams.setMargins(0, 0, 0, YWCommonUtil.dpToPx(1f));
            rightTextView.setLayoutParams(layoutParams);
            rightTextView.setBackgroundResource(com.xx.pay.R.drawable.selector_round_hollow_blue_button_h30);
            rightTextView.setTextColor(resources().getColorStateList(com.xx.pay.R.color.selector_hollow_blue_text));
        }
    }

    /**
     * Type 81 is the same blue button without the margin change, plus a larger title text size.
     */
    private void applyHollowBlueButtonStyle()
    {
        applyButtonStyle();
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources().getDimension(com.xx.pay.R.dimen.text_size_class_5));
        }
        if (rightTextView != null) {
            rightTextView.setBackgroundResource(com.xx.pay.R.drawable.selector_round_hollow_blue_button_h30);
            rightTextView.setTextColor(resources().getColorStateList(com.xx.pay.R.color.selector_hollow_blue_text));

        }

    }

    /**
     * Type 9 is the orange hollow-button variant, with its own background and text-color selectors
     * and no margin change.
     */
    private void applyHollowOrangeButton()
    {
        applyButtonStyle();
        if (rightTextView != null) {
            rightTextView.setBackgroundResource(com.xx.pay.R.drawable.selector_round_hollow_orange_button_h24);
            rightTextView.setTextColor(resources().getColorStateList(com.xx.pay.R.color.selector_hollow_orange_text));
        }
    }

    /**
     * Type 18 uses the same geometry as type 15 (70dp, with 18dp over 28dp vertical padding
     * leaving 24dp). The title icon keeps whatever image it already holds and is sized 18 by 18
     * dp, and the title and right text use gray0.
     */
    private void applyBannerStyle() {
        setRootHeight(70);
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        if (rootView != null) {
            rootView.setPadding(YWCommonUtil.dpToPx(16f), YWCommonUtil.dpToPx(18f), YWCommonUtil.dpToPx(16f), YWCommonUtil.dpToPx(28f));
            if (rootView instanceof RelativeLayout) {
                ((RelativeLayout) rootView).setGravity(Gravity.CENTER_VERTICAL);
            }
        }
        titleIcon.setVisibility(View.VISIBLE);
        // Width and height go into the existing params without setLayoutParams; the cast requires
        // titleIcon's params to be RelativeLayout params.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleIcon.getLayoutParams();
        params.width = YWCommonUtil.dpToPx(18f);
        params.height = YWCommonUtil.dpToPx(18f);
        if (titleView != null) {
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(com.xx.pay.R.dimen.text_size_class_4));
            titleView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray0));
        }
        if (subTitleView != null) {
            subTitleView.setVisibility(View.GONE);
        }
        if (rightTextView != null) {
            rightTextView.setText(resources.getString(R.string.change));
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setTextColor(resources.getColor(com.xx.pay.R.color.common_color_gray0));
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) rightIcon.getLayoutParams();
            iconParams.width = YWCommonUtil.dpToPx(12f);
            iconParams.height = YWCommonUtil.dpToPx(12f);
            iconParams.leftMargin = YWCommonUtil.dpToPx(2f);
            rightIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Type 2 hides the title icon, shows the text title and inserts the flash-sale middle layout,
     * but does not restyle the title or subtitle text.
     */
    private void applyFlashSaleStyle() {
        titleIcon.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        cardTitle.setMiddleLayout(R.layout.today_flash_sale_time_title);
        if (rightTextView != null) {
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources().getDimension(com.xx.pay.R.dimen.text_size_class_1));
            rightTextView.setTextColor(resources().getColor(com.xx.pay.R.color.common_color_gray600));
            rightTextView.setVisibility(View.VISIBLE);
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
        }
        updateMoreLayout();
    }

    /**
     * Type 19 is the base preset plus an 18dp square title icon stretched with FIT_XY; the icon
     * keeps its current image.
     */
    private void applySmallIconStyle() {
        applyBaseStyle();

        titleIcon.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleIcon.getLayoutParams();
        params.width = YWCommonUtil.dpToPx(18f);
        params.height = YWCommonUtil.dpToPx(18f);
        titleIcon.setLayoutParams(params);
        titleIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Shared by types 8, 9 and 81. It runs the base preset, then makes the right text a 24dp-high
     * centered label with 6dp side padding and hides the right icon. The pill check already ran
     * inside applyBaseStyle while the icon was still visible, and it is not repeated after the
     * icon is hidden.
     */
    private void applyButtonStyle() {
        applyBaseStyle();
        if (rightTextView != null) {
            rightTextView.setHeight(YWCommonUtil.dpToPx(24f));
            rightTextView.setPadding(YWCommonUtil.dpToPx(6f), 0, YWCommonUtil.dpToPx(6f), 0);
            rightTextView.setGravity(Gravity.CENTER);
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Used for types 3 and 11. It applies the minimal preset, which hides the right icon, then
     * either leaves it hidden or shows it as a 12dp square, centered without scaling, with a 1dp
     * bottom margin.
     */
    private void setRightIconVisible(boolean visible) {
        applyMinimalStyle();
        if (rightIcon != null) {
            if (visible) {
                rightIcon.setVisibility(View.VISIBLE);
                rightIcon.setScaleType(ImageView.ScaleType.CENTER);
                // The size is written into the old params first so that the copy made below
                // carries the 12dp width and height; the copy keeps nothing else, so earlier
                // margins are dropped.
                rightIcon.getLayoutParams().height = YWCommonUtil.dpToPx(12f);
                rightIcon.getLayoutParams().width = YWCommonUtil.dpToPx(12f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rightIcon.getLayoutParams());
                params.setMargins(0, 0, 0, YWCommonUtil.dpToPx(1f));
                rightIcon.setLayoutParams(params);
            } else {
                rightIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Converts dp to pixels and writes the height into the existing LayoutParams object rather
     * than calling setLayoutParams; does nothing when rootView is null.
     */
    private void setRootHeight(int height) {
        if (rootView != null) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.height = YWCommonUtil.dpToPx(height);
        }
    }

    /**
     * Sets only horizontal padding and forces top and bottom to 0, so it overrides vertical
     * padding set by types 15 or 18 on the same instance.
     */
    private void setRootPadding(int left, int right) {
        if (rootView != null) {
            rootView.setPadding(YWCommonUtil.dpToPx(left), 0, YWCommonUtil.dpToPx(right), 0);
        }
    }
    /**
     * Returns the more-layout to wrap-content height with no background and no padding; margins
     * are left alone. It is called at the start of every applyStyle, at the end of types 5, 6 and
     * 17, and whenever updateMoreLayout's checks fail.
     */
    public void resetMoreLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moreLayout.getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        moreLayout.setLayoutParams(layoutParams);
        moreLayout.setBackground(null);
        moreLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * Draws the more-layout as a pill only when all checks pass: both views exist, the right text
     * is non-empty, the icon has a drawable, and both views are VISIBLE at call time; otherwise
     * the layout is reset. The result reflects only the state at the moment of the call. For
     * example, a 20dp height with the 10dp corner radius from createRoundBackground gives fully
     * rounded ends, with 8dp padding on the left and 4dp on the right.
     */
    public void updateMoreLayout() {
        if (rightTextView != null && rightIcon != null && !TextUtils.isEmpty(rightTextView.getText())
                && rightIcon.getDrawable() != null && rightTextView.getVisibility() == View.VISIBLE
                && rightIcon.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moreLayout.getLayoutParams();
            layoutParams.height = YWCommonUtil.dpToPx(20f);
            moreLayout.setLayoutParams(layoutParams);
            moreLayout.setBackground(createRoundBackground(resources().getColor(com.xx.pay.R.color.common_color_gray300)));
            moreLayout.setPadding(YWCommonUtil.dpToPx(8f), 0, YWCommonUtil.dpToPx(4f), 0);
        } else {
            resetMoreLayout();
        }
    }

    /**
     * Uses the same checks and geometry as updateMoreLayout but with a caller-chosen color. When
     * any check fails, it leaves the more-layout unchanged instead of resetting it.
     */
    public void updateMoreLayoutWithColor(int color) {
        if (rightTextView != null && rightIcon != null && !TextUtils.isEmpty(rightTextView.getText())
                && rightIcon.getDrawable() != null && rightTextView.getVisibility() == View.VISIBLE
                && rightIcon.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moreLayout.getLayoutParams();
            layoutParams.height = YWCommonUtil.dpToPx(20f);
            moreLayout.setLayoutParams(layoutParams);
            moreLayout.setBackground(createRoundBackground(color));
            moreLayout.setPadding(YWCommonUtil.dpToPx(8f), 0, YWCommonUtil.dpToPx(4f), 0);
        }
    }

    /**
     * Builds the pill outline with a 10dp corner radius and a 0.5dp stroke in the given color; the
     * builder is given no fill color here.
     */
    private GradientDrawable createRoundBackground(int fillColor) {
        ColorDrawableUtils.ShapeDrawableBuilder builder = new ColorDrawableUtils.ShapeDrawableBuilder();
        builder.setCornerRadius(YWCommonUtil.dpToPx(10f))
                .setStrokeColor(fillColor).setStrokeWidth(YWCommonUtil.dpToPx(0.5f));
        GradientDrawable drawable = builder.build();
        return drawable;
    }
}
