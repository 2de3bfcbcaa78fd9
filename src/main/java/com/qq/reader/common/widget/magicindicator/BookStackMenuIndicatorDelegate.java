/*
 * Builds a bookshelf tab strip in which a tab backed by ZipTabInfo groups several inner tabs
 * behind a drop-down menu. Creating that tab's title stores the ZipTabInfo and builds a
 * SingleItemSelectDialog once, for Activity contexts only. It then fills the dialog with the inner
 * titles and binds exposure statistics. Tapping the zip tab while it is selected opens the menu,
 * and picking a different item writes the new index into the ZipTabInfo and passes it to
 * IIndicatorListener. Other tabs are plain titles that switch the ViewPager without animation, and
 * every title toggles between a gray style and a bold blue style with a matching tinted arrow.
 */
package com.qq.reader.common.widget.magicindicator;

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

/**
 * 书架菜单Tab切换
 */
public class BookStackMenuIndicatorDelegate extends MagicIndicatorDelegate {

    /**
     * Holds the most recent ZipTabInfo seen by createTitleView. The menu callback and the exposure
     * report both read this field, so they act on the zip tab that was built last.
     */
    private ZipTabInfo zipTabInfo;

    /**
     * Created once, lazily. It stays null when the context is not an Activity, and then
     * showSelectDialog only logs an error.
     */
    private SingleItemSelectDialog selectDialog;

    /**
     * Receives the updated ZipTabInfo when the user picks a menu item other than the current one.
     * If it is null, every menu pick is ignored.
     */
    private final IIndicatorListener listener;

    /**
     * 当前弹窗选中项Index，用于标记是否需要调用Listener
     */
    private int selectedIndex;

    public BookStackMenuIndicatorDelegate(Context context, MagicIndicator indicator,
                                          ViewPager viewPager, List<TabInfo> tabs, IIndicatorListener listener) {
        super(context, indicator, viewPager, tabs);
        this.listener = listener;
    }

    /**
     * Derives the first-level label from the URL_BUILD_PERE_RANK argument of the first inner tab.
     * It returns null if any link in the chain is missing. It returns "全部" or "免费" when
     * BookStackTabHandler classifies the rank type as the first or second range, and an empty
     * string when it is neither. If both checks matched, the second one runs later and "免费" wins.
     */
    private String getLv1Name() {
        if (zipTabInfo == null) {
            BookStackLogger.logError("BookStackMenuIndicatorDelegate", "getLv1Name mZipTabInfo is null!");
            return null;
        }
        List<TabInfo> tabInfoList = zipTabInfo.getInnerTabInfoList();
        if (tabInfoList == null || tabInfoList.isEmpty()) {
            BookStackLogger.logError("BookStackMenuIndicatorDelegate", "getLv1Name tabInfoList is null or empty!");
            return null;
        }
        TabInfo firstInfo = tabInfoList.get(0);
        if (firstInfo == null) {
            BookStackLogger.logError("BookStackMenuIndicatorDelegate", "getLv1Name firstInfo is null!");
            return null;
        }
        HashMap<String, Object> urlParams = firstInfo.getArgs();
        if (urlParams == null) {
            BookStackLogger.logError("BookStackMenuIndicatorDelegate", "getLv1Name args is null!");
            return null;
        }
        // The cast expects the argument, when present, to be a String; any other type throws
        // ClassCastException.
        String rankType = (String) urlParams.get("URL_BUILD_PERE_RANK");

        String lv1Name = "";
        if (BookStackTabHandler.getInstance().isFirstRangeType(rankType)) {
            lv1Name = "全部";
        }
        if (BookStackTabHandler.getInstance().isSecondRangeType(rankType)) {
            lv1Name = "免费";
        }
        return lv1Name;
    }

    /**
     * Rebuilds the menu items from the inner tabs and checks the one at the ZipTabInfo's select
     * index. selectDialog must already exist, so this runs after initSelectDialog. For example,
     * with inner tabs A, B, C and select index 1, it adds A unchecked, B checked and C unchecked,
     * and sets selectedIndex to 1.
     */
    private void initDialogData(ZipTabInfo tabInfo) {
        if (tabInfo == null) {
            BookStackLogger.logError("BookStackMenuIndicatorDelegate", "initDialogData tabInfo is null");
            return;
        }
        if (selectDialog == null) {
            BookStackLogger.logError("BookStackMenuIndicatorDelegate", "initDialogData mSingleItemSelectDialog is null");
            return;
        }

        List<TabInfo> innerTabInfo = tabInfo.getInnerTabInfoList();
        if (innerTabInfo == null || innerTabInfo.isEmpty()) {
            BookStackLogger.logError("BookStackMenuIndicatorDelegate", "initDialogData innerTabInfo is null or empty!");
            return;
        }

        int selectIndex = tabInfo.getSelectIndex();
        // Clearing first means a rebuilt title view does not append a second copy of the items.
        selectDialog.clearItems();
        int index = 0;
        for (TabInfo info : innerTabInfo) {
            selectDialog.addItem(info.title, index == selectIndex);
            index++;
        }
        // This is the only assignment of selectedIndex. The duplicate-pick check in the menu
        // callback therefore compares against the index from the last rebuild.
        selectedIndex = selectIndex;
    }

    /**
     * The null-pager and Activity checks run before the existing-dialog check, so a non-Activity
     * context always leaves selectDialog null. Once the dialog exists, later calls return early
     * and keep its listeners.
     */
    private void initSelectDialog(Context context, ViewPager viewPager) {
        if (viewPager == null) {
            BookStackLogger.logError("BookStackMenuIndicatorDelegate", "initSelectDialog viewPager is null");
            return;
        }
        if (!(context instanceof Activity)) {
            BookStackLogger.logError("BookStackMenuIndicatorDelegate", "initSelectDialog context is not Activity");
            return;
        }
        if (selectDialog != null) {
            return;
        }
        Activity activity = (Activity) context;
        selectDialog = new SingleItemSelectDialog(activity,
                16, YWCommonUtil.dpToPx(152.0F),
                YWCommonUtil.dpToPx(48.0F));
        selectDialog.setPopupStyle(2);
        selectDialog.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.text_size_class_3));

        selectDialog.setContextMenuListener(new OnContextMenuListener() {
            @Override
            public boolean onMenuItemClick(int id) {
                // Returns false in every case. A pick equal to selectedIndex is ignored. Otherwise
                // the shared ZipTabInfo receives the new index before the listener is called, so
                // the listener already sees the updated selection.
                if (listener == null) {
                    BookStackLogger.logError("BookStackMenuIndicatorDelegate", "onMenuItemSelected mListener is null!");
                    return false;
                }
                if (zipTabInfo == null) {
                    BookStackLogger.logError("BookStackMenuIndicatorDelegate", "onMenuItemSelected mZipTabInfo is null!");
                    return false;
                }
                if (selectedIndex == id) {
                    // 重复选中
                    return false;
                }
                zipTabInfo.setSelectIndex(id);
                listener.onZipTabSelected(zipTabInfo);
                return false;
            }
        });
        // 点击Item时上报
        selectDialog.setClickView(new SingleItemSelectDialog.IClickView() {
            @Override
            public void onItemClick(View view, SingleItemSelectDialog.InfoItem item) {
                onDialogItemClick(view, item);
            }
        });
        // 弹窗显示时
        selectDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        // 外部点击取消
        selectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Runs only on the first creation of the dialog. It relies on zipTabInfo, which
        // createTitleView assigns before calling initSelectDialog.
        reportMenuExposure();
    }

    /**
     * Maps the tapped item's label to a did value for click statistics and binds it to that item
     * view. Any label other than the five listed falls back to "man".
     */
    private void onDialogItemClick(View view, SingleItemSelectDialog.InfoItem info) {
        if (view == null) {
            return;
        }
        if (info == null || info.text == null) {
            return;
        }
        String did;
        switch (info.text) {
            case "男生":
                did = "man";
                break;
            case "女生":
                did = "girl";
                break;
            case "出版":
                did = "publish";
                break;
            case "漫画":
                did = "cartoon";
                break;
            case "听书":
                did = "listen";
                break;
            default:
                did = "man";
                break;
        }
        final String finalDid = did;
        StatisticsBinder.bindStatistical(view, new IStatistical() {
            @Override
            public void collect(DataSet ds) {
                ds.put("dt", "button");
                ds.put("did", finalDid);
            }
        });
    }

    /**
     * 上报弹窗展示
     */
    private void reportMenuExposure() {
        // 获取一级Tab名称：全部、免费
        String lv1Name = getLv1Name();
        // Null means the zip tab data was incomplete, and empty means the rank type matched
        // neither range; both skip the report.
        if (lv1Name == null) {
            BookStackLogger.logError("BookStackMenuIndicatorDelegate", "reportMenuExposure lv1Name is null!");
            return;
        }
        if (TextUtils.isEmpty(lv1Name)) {
            BookStackLogger.logError("BookStackMenuIndicatorDelegate", "reportMenuExposure lv1Name is empty!");
            return;
        }
        // selectDialog is non-null here because the only caller runs right after creating it. A
        // missing popup view also skips the report.
        View contentView = selectDialog.getPopupView();
        if (contentView == null) {
            return;
        }

        // Only the "免费" label selects the free values; "全部" gets "all_menu" and "2400001".
        final String pdid = lv1Name.equals("免费") ? "free_menu"
                : "all_menu";
        final String x3 = lv1Name.equals("免费") ? "2400002"
                : "2400001";

        StatisticsBinder.bindPageStatistical(contentView, new IStatistical() {
            @Override
            public void collect(DataSet ds) {
                ds.put("pdid", pdid);
                ds.put("x1", "11100001");
                ds.put("x2", "3");
                ds.put("x3", x3);
                ds.put("x4", "767");
            }
        });
    }

    // 显示弹窗
    private void showSelectDialog() {
        // If initSelectDialog never created the dialog, for example because the context was not an
        // Activity, this only logs an error.
        if (selectDialog == null) {
            BookStackLogger.logError("BookStackMenuIndicatorDelegate", "showSelectDialog dialog is null!");
            return;
        }
        selectDialog.show();

    }

    @Override
    protected IPagerTitleView createTitleView(Context context, final int index) {
        final BookStackTitleWithMenuView titleView = new BookStackTitleWithMenuView(context);
        TabInfo info = tabInfos.get(index);
        View commonPagerLayout = LayoutInflater.from(context).inflate(com.xx.reader.R.layout.menu_pager_title_layout, null);
        final TextView titleText = (TextView) commonPagerLayout.findViewById(R.id.title_text);
        // The field is set first because both initSelectDialog's exposure report and
        // initDialogData read it. initDialogData must come after initSelectDialog, since it
        // returns early while selectDialog is null.
        if (info instanceof ZipTabInfo) {
            zipTabInfo = (ZipTabInfo) info;

            initSelectDialog(context, viewPager);

            initDialogData(zipTabInfo);
        }
        titleText.setText(info.getTitle());
        final Drawable arrowDrawable = ContextCompat.getDrawable(context, com.xx.reader.R.drawable.arrow_down_white);
        // Plain tabs show no compound drawables. Zip tabs show the arrow to the right of the text
        // with a 4dp gap, and the style listener below tints that same arrowDrawable instance.
        if (!(info instanceof ZipTabInfo)) {
            titleText.setCompoundDrawables(null, null, null, null);
        } else {
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
            titleText.setCompoundDrawablePadding(YWCommonUtil.dpToPx(4.0F));
        }
        titleView.setContentView(commonPagerLayout);
        titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
            @Override
            public void a(int index, int totalCount) {
                // a marks the title unselected, which the click handler reads. It sets gray700
                // normal-weight text, a day or night gray background chosen by NightModeUtil, and
                // a gray arrow.
                titleView.setSelectedStatus(false);
                titleText.setTextColor(context.getResources().getColor(R.color.common_color_gray700));
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (NightModeUtil.isDarkMode()) {
                    titleText.setBackgroundResource(com.xx.reader.R.drawable.bookstack_round_corner_rect_gray_8dp);
                } else {
                    titleText.setBackgroundResource(com.xx.reader.R.drawable.bookstack_round_corner_rect_gray_8dp_day);
                }
                // 着色
                ColorDrawableUtils.tintDrawables(ContextCompat.getColor(context, R.color.common_color_gray700), arrowDrawable);
            }

            @Override
            public void c(int index, int totalCount, float leavePercent, boolean leftToRight) {

            }

            @Override
            public void e(int index, int totalCount) {
                // e marks the title selected and applies keep_gray0 bold text on the blue
                // background. It tints the arrow with the same color.
                titleView.setSelectedStatus(true);
                titleText.setTextColor(context.getResources().getColor(R.color.keep_gray0));
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleText.setBackgroundResource(com.xx.reader.R.drawable.round_corner_rect_blue_8dp);
                // 着色
                ColorDrawableUtils.tintDrawables(ContextCompat.getColor(context, R.color.keep_gray0), arrowDrawable);
            }

            @Override
            public void f(int index, int totalCount, float enterPercent, boolean leftToRight) {

            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an unselected title switches the pager without animation. Tapping the
                // selected title opens the menu only for a zip tab; otherwise it just reports the
                // click.
                if (!titleView.isSelectedStatus()) {
                    viewPager.setCurrentItem(index, false);
                } else {
                    if ((info instanceof ZipTabInfo)) {
                        showSelectDialog();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });
        return titleView;
    }

    @Override
    protected CommonNavigator createNavigator(Context context) {
        CommonNavigator navigator = super.createNavigator(context);
        navigator.setFollowTouch(false);

        return navigator;
    }

    @Override
    protected IPagerIndicator createIndicator(Context context) {
        // No indicator is drawn; selection is shown only by the title styles.
        return null;
    }

    /**
     * Called with the shared ZipTabInfo after a menu pick has changed its select index.
     */
    public interface IIndicatorListener {
        /**
         * 切换内部Tab回调
         */
        void onZipTabSelected(ZipTabInfo zipTabInfo);
    }
}
