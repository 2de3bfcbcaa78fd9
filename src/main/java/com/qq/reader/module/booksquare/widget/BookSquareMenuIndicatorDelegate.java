/*
 * A tab strip for a ViewPager, built on MagicIndicatorDelegate, in which each tab is a title view
 * that restyles itself on select and deselect. A tab whose TabInfo is a ZipTabInfo shows a down
 * arrow; tapping it while it is already selected opens a single-choice dialog listing its inner
 * tabs. Picking a new entry writes the index back into that ZipTabInfo and hands it to
 * IIndicatorListener. The dialog, the current ZipTabInfo and the selected index are shared fields:
 * the dialog is built once, while its items and the ZipTabInfo are replaced each time a ZipTabInfo
 * title is created. Exposure of the menu and clicks on its items are bound to statistics views.
 */
package com.qq.reader.module.booksquare.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.bookstore.manager.BookStackTabHandler;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.widget.magicindicator.MagicIndicatorDelegate;
import com.qq.reader.module.bookstore.qnative.util.BookStackLogger;
import com.qq.reader.module.bookstore.qnative.view.BookStackTitleWithMenuView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.dialog.SingleItemSelectDialog;
import com.qq.reader.view.event.OnContextMenuListener;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.ZipTabInfo;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class BookSquareMenuIndicatorDelegate extends MagicIndicatorDelegate {
    static final String TAG = "BookStackMenuIndicatorDelegate";
    /**
     * Created once, by the first ZipTabInfo title whose context is an Activity, and reused for any
     * later ones.
     */
    private SingleItemSelectDialog singleItemSelectDialog;
    /**
     * The ZipTabInfo of the most recently created menu title; the dialog callbacks and getLv1Name
     * read this field.
     */
    private ZipTabInfo zipTabInfo;
    private final IIndicatorListener indicatorListener;
    /**
     * The inner-tab index that was checked when the dialog items were last filled;
     * onMenuItemSelected compares against it to ignore re-picking the same entry.
     */
    private int selectIndex;

    public BookSquareMenuIndicatorDelegate(Context context, MagicIndicator magicIndicator, ViewPager viewPager, List<TabInfo> tabInfoList, IIndicatorListener listener) {
        super(context, magicIndicator, viewPager, tabInfoList);
        this.indicatorListener = listener;
    }

    /**
     * No indicator is supplied; the selected tab is marked only by its title's colour, weight and
     * background.
     */
    @Override
    protected IPagerIndicator createIndicator(Context context) {
        return null;
    }

    /**
     * Builds one title view per position; a ZipTabInfo title gets the arrow drawable and 4dp
     * padding, and clicking it while selected opens the dialog.
     */
    @Override
    protected IPagerTitleView createTitleView(final Context context, final int position) {
        BookStackTitleWithMenuView commonPagerTitleView = new BookStackTitleWithMenuView(context);
        final TabInfo info = tabInfoList.get(position);
        // Inflated with a null parent, so the layout root's own layout params are not applied.
        View contentView = LayoutInflater.from(context).inflate(com.xx.reader.R.layout.menu_pager_title_layout, null);
        TextView titleText = contentView.findViewById(R.id.title_text);
        boolean initMenuStatus = info instanceof ZipTabInfo;
        if (initMenuStatus) {
            // The dialog must exist before initDialogData runs, because initDialogData returns
            // early when the dialog is null.
            zipTabInfo = (ZipTabInfo) info;
            //初始化Dialog
            initSelectDialog(context, viewPager);
            initDialogData(zipTabInfo);
        }
        titleText.setText(info.getTitle());
        // The same drawable instance shown as the arrow is passed to tintDrawable on every select
        // and deselect, so it follows the title's text colour.
        Drawable drawable = ContextCompat.getDrawable(context, com.xx.reader.R.drawable.arrow_down_white);
        if (initMenuStatus) {
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            titleText.setCompoundDrawablePadding(YWCommonUtil.dpToPx(4f));
        } else {
            titleText.setCompoundDrawables(null, null, null, null);
        }
        commonPagerTitleView.setContentView(contentView);
        commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
            @Override
            public void onDeselected(int index, int totalCount) {
                commonPagerTitleView.setSelectedStatus(false);
                // The deselected background depends on night mode; the selected background is the
                // same in both modes.
                titleText.setTextColor(context.getResources().getColor(R.color.common_color_gray700));
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (NightModeUtil.isNightMode()) {
                    titleText.setBackgroundResource(com.xx.reader.R.drawable.bookstack_round_corner_rect_gray_8dp);
                } else {
                    titleText.setBackgroundResource(com.xx.reader.R.drawable.bookstack_round_corner_rect_gray_8dp_day);
                }
                com.qq.reader.common.utils.ColorDrawableUtils.tintDrawable(ContextCompat.getColor(context, R.color.common_color_gray700), drawable);
            }

            @Override
            public void c(int index, int totalCount, float leavePercent, boolean left) {

            }

            @Override
            public void onSelected(int index, int totalCount) {
                commonPagerTitleView.setSelectedStatus(true);
                titleText.setTextColor(context.getResources().getColor(R.color.keep_gray0));
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleText.setBackgroundResource(com.xx.reader.R.drawable.round_corner_rect_blue_8dp);
                com.qq.reader.common.utils.ColorDrawableUtils.tintDrawable(ContextCompat.getColor(context, R.color.keep_gray0), drawable);
            }

            @Override
            public void e(int index, int totalCount, float enterPercent, boolean left) {

            }
        });
        commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first tap on an unselected tab only switches pages, without smooth scrolling.
                // Only a tap on the already selected ZipTabInfo tab opens the dialog, and a tap on
                // any other selected tab just records the click.
                boolean selectStatus = commonPagerTitleView.isSelectedStatus();
                if (selectStatus) {
                    if (info instanceof ZipTabInfo) {
                        showSelectDialog();
                    }
                } else {
                    viewPager.setCurrentItem(position, false);
                }
                EventTrackAgent.onClick(v);
            }
        });
        return commonPagerTitleView;
    }

    /**
     * Returns null when any link in the chain is missing: the ZipTabInfo, its inner list, the
     * first inner tab, or that tab's args. It returns the all-tab or free-tab label depending on
     * the first inner tab's class id, and an empty string when that id matches neither.
     */
    private String getLv1Name() {
        if (null == zipTabInfo) {
            BookStackLogger.error(TAG, "getLv1Name mZipTabInfo is null!");
            return null;
        }
        List<TabInfo> lv1TabInfoList = zipTabInfo.getInnerTabInfoList();
        if (lv1TabInfoList == null || lv1TabInfoList.isEmpty()) {
            BookStackLogger.error(TAG, "getLv1Name tabInfoList is null or empty!");
            return null;
        }
        TabInfo firstInfo = lv1TabInfoList.get(0);
        if (null == firstInfo) {
            BookStackLogger.error(TAG, "getLv1Name firstInfo is null!");
            return null;
        }
        HashMap<String, Object> args = firstInfo.getArgs();
        if (args == null) {
            BookStackLogger.error(TAG, "getLv1Name args is null!");
            return null;
        }
        String classId = (String) args.get("URL_BUILD_PERE_RANK");
        String lv1Name = "";
        boolean isAll = BookStackTabHandler.getInstance().isAllTab(classId);
        if (isAll) {
            lv1Name = "全部";
        }
        // The free check runs second, so if both checks matched, the free label would win.
        boolean isFree = BookStackTabHandler.getInstance().isFreeTab(classId);
        if (isFree) {
            lv1Name = "免费";
        }
        return lv1Name;
    }

    /**
     * Refills the shared dialog from the given ZipTabInfo. For example, with inner titles [男生, 女生,
     * 出版] and a select index of 1, the three items are added with only 女生 checked, and selectIndex
     * becomes 1. An index outside the list leaves no item checked.
     */
    private void initDialogData(ZipTabInfo tabInfo) {
        if (null == tabInfo) {
            BookStackLogger.error(TAG, "initDialogData tabInfo is null");
            return;
        }
        if (null == singleItemSelectDialog) {
            BookStackLogger.error(TAG, "initDialogData mSingleItemSelectDialog is null");
            return;
        }
        List<TabInfo> innerTabInfoList = tabInfo.getInnerTabInfoList();
        if (null == innerTabInfoList || innerTabInfoList.isEmpty()) {
            BookStackLogger.error(TAG, "initDialogData innerTabInfo is null or empty!");
            return;
        }
        // 选中的索引
        int currentIndex = tabInfo.getSelectIndex();
        // Items are cleared first so that refilling for another ZipTabInfo doesn't append to the
        // previous entries.
        singleItemSelectDialog.clearItems();
        int index = 0;
        for (TabInfo innerInfo : innerTabInfoList) {
            singleItemSelectDialog.addItem(innerInfo.title, index == currentIndex);
            index++;
        }
        selectIndex = currentIndex;
    }

    /**
     * Needs a non-null ViewPager and an Activity context; otherwise no dialog is made and
     * showSelectDialog later logs and returns.
     */
    private void initSelectDialog(Context context, ViewPager viewPager) {
        if (null == viewPager) {
            BookStackLogger.error(TAG, "initSelectDialog viewPager is null");
            return;
        }
        if (!(context instanceof Activity)) {
            BookStackLogger.error(TAG, "initSelectDialog context is not Activity");
            return;
        }
        // Only the first call builds the dialog, so the listeners and the exposure binding below
        // are set up once.
        if (singleItemSelectDialog != null) {
            return;
        }
        Activity activity = (Activity) context;
        singleItemSelectDialog = new SingleItemSelectDialog(activity, 16, YWCommonUtil.dpToPx(152f), YWCommonUtil.dpToPx(48f));
        singleItemSelectDialog.setType(2);
        singleItemSelectDialog.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.text_size_class_3));
        // Every path returns false. Picking the entry equal to selectIndex does nothing; any other
        // index is stored in zipTabInfo before the listener is told.
        singleItemSelectDialog.setOnMenuItemSelectedListener(new OnContextMenuListener() {
            @Override
            public boolean onMenuItemSelected(int index) {
                if (null == indicatorListener) {
                    BookStackLogger.error(TAG, "onMenuItemSelected mListener is null!");
                    return false;
                }
                if (null == zipTabInfo) {
                    BookStackLogger.error(TAG, "onMenuItemSelected mZipTabInfo is null!");
                    return false;
                }
                if (selectIndex == index) {
                    return false;
                }
                zipTabInfo.setSelectIndex(index);
                indicatorListener.onTabInfoSelected(zipTabInfo);
                return false;
            }
        });
        singleItemSelectDialog.setClickViewListener(new SingleItemSelectDialog.IClickView() {
            @Override
            public void onClickView(View view, SingleItemSelectDialog.InfoItem infoItem) {
                reportItemClick(view, infoItem);
            }
        });
        singleItemSelectDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        singleItemSelectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Runs after zipTabInfo has been assigned in createTitleView, so getLv1Name sees the tab
        // being built.
        reportMenuExposure();
    }

    private void showSelectDialog() {
        if (null == singleItemSelectDialog) {
            BookStackLogger.error(TAG, "showSelectDialog dialog is null!");
            return;
        }
        singleItemSelectDialog.show();
    }

    /**
     * Keeps the base navigator but turns off follow-touch.
     */
    @Override
    protected CommonNavigator createNavigator(Context context) {
        CommonNavigator commonNavigator = super.createNavigator(context);
        commonNavigator.setFollowTouch(false);
        return commonNavigator;
    }

    /**
     * Binds exposure only when getLv1Name returns a non-empty label and the dialog has a content
     * view. The free label maps to free_menu with 2400002; any other label, meaning the all label,
     * maps to all_menu with 2400001.
     */
    private void reportMenuExposure() {
        String lv1Name = getLv1Name();
        if (null == lv1Name) {
            BookStackLogger.error(TAG, "reportMenuExposure lv1Name is null!");
            return;
        }
        if (TextUtils.isEmpty(lv1Name)) {
            BookStackLogger.error(TAG, "reportMenuExposure lv1Name is empty!");
            return;
        }
        View menuView = singleItemSelectDialog.getContentView();
        if (null == menuView) {
            return;
        }
        String pdid = "";
        if (lv1Name.equals("免费")) {
            pdid = "free_menu";
        } else {
            pdid = "all_menu";
        }
        String did = "";
        if (lv1Name.equals("免费")) {
            did = "2400002";
        } else {
            // 全部
            did = "2400001";
        }
        // Copies are needed because pdid and did are reassigned above, and the anonymous
        // IStatistical can only capture effectively final locals.
        String finalPdid = pdid;
        String finalDid = did;
        StatisticsBinder.bindExposure(menuView, new IStatistical() {
            @Override
            public void collect(DataSet data) {
                data.put("pdid", finalPdid);
                data.put("x1", "11100001");
                data.put("x2", "3");
                data.put("x3", finalDid);
                data.put("x4", "767");
            }
        });
    }

    /**
     * Maps the tapped item's title to a data id and binds it as a click stat on that item's view.
     * For example, 漫画 gives index 4 and then cartoon. A title outside the five cases leaves index
     * at -1, so dataId keeps its default of man.
     */
    private void reportItemClick(View itemView, SingleItemSelectDialog.InfoItem itemInfo) {
        if (null == itemView) {
            return;
        }
        if (null == itemInfo) {
            return;
        }
        String itemTitle = itemInfo.title;
        if (null == itemTitle) {
            return;
        }
        // 男生、女生、出版、漫画、听书
        int index = -1;
        switch (itemTitle) {
            case "男生":
                index = 1;
                break;
            case "女生":
                index = 2;
                break;
            case "出版":
                index = 3;
                break;
            case "漫画":
                index = 4;
                break;
            case "听书":
                index = 5;
                break;
        }
        String dataId = "man";
        switch (index) {
            case 1:
                dataId = "man";
                break;
            case 2:
                dataId = "girl";
                break;
            case 3:
                dataId = "publish";
                break;
            case 4:
                dataId = "cartoon";
                break;
            case 5:
                dataId = "listen";
                break;
        }
        String finalDataId = dataId;
        StatisticsBinder.bindClick(itemView, new IStatistical() {
            @Override
            public void collect(DataSet data) {
                data.put("dt", "button");
                data.put("did", finalDataId);
            }
        });
    }

    /**
     * Receives the ZipTabInfo after its select index has been set to the newly chosen entry.
     */
    public interface IIndicatorListener {
        void onTabInfoSelected(ZipTabInfo info);
    }

}
