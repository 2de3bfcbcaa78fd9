/*
 * Maps a fixed set of column names to preconfigured BaseColumnData for second pages.
 * containsColumn checks a name against a static table. getColumnData turns the name into that
 * table's number and switches on it to build the column with its server URL, preference, tab
 * layout, and either a title or multi-tab info. Names must match exactly, including case, and any
 * name not in the table gives null.
 */
package com.qq.reader.module.bookstore.secondpage;

import android.content.Context;

import androidx.collection.SimpleArrayMap;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.TitleBarTabInfoGenerator;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

public class SecondPageColumnCreator {

    /**
     * Keys are the column names callers pass in. Values only choose a branch in getColumnData and
     * must stay in step with its cases.
     */
    private static SimpleArrayMap<String, Integer> columnTypeMap = new SimpleArrayMap<>();

    static {
        columnTypeMap.put("goodzone", 1);
        columnTypeMap.put("finishedbooks", 2);
        columnTypeMap.put("qualitybooks", 3);
        columnTypeMap.put("discountbooks", 4);
        columnTypeMap.put("weeklyreading", 5);
        columnTypeMap.put("specialcolumn", 6);
        columnTypeMap.put("limiteFree", 7);
        columnTypeMap.put("pkreviewboy", 8);
        columnTypeMap.put("pkreviewgirl", 9);
        columnTypeMap.put("windvane", 10);
    }

    /**
     * Read once when the class is first loaded; titles are looked up and user preferences read
     * through this application context.
     */
    private static Context appContext = ReaderApplication.getApplicationImp();

    /**
     * 判断是否存在此column
     */
    public static boolean containsColumn(String columnName) {
        return columnTypeMap.containsKey(columnName);
    }

    /**
     * 返回某个特定column的ColumnData，并且根据其columnName生成不同类型的ColumnData
     */
    public static BaseColumnData getColumnData(String columnName) {
        if (!containsColumn(columnName)) {
            return null;
        }
        // Unboxing is safe here because containsColumn has just confirmed the key is present.
        int type = columnTypeMap.get(columnName);
        BaseColumnData ret = null;
        switch (type) {
            case 1:
                // Single-tab columns carry their own title string. This one also fixes the
                // preference to 2 and uses the book-state cover tag type.
                ret = new BaseColumnData("goodzone")
                        .serverUrl(OldServerUrl.SecondPageUrl.GOOD_ZONE)
                        .title(appContext.getString(R.string.secondpage_good_zone_girl_title))
                        .preference(String.valueOf(2))
                        .bookCoverTagType(FeedCardCoverTagUtil.TAG_TYPE_BOOK_STATE)
                        .tabType(SecondPageTabType.SINGLE);
                break;
            case 2:
                // Multi-tab columns read the user's stored preference at call time and take their
                // tab info from the generator instead of setting a title.
                ret = new BaseColumnData("finishedbooks")
                        .serverUrl(OldServerUrl.SecondPageUrl.FINISHED_BOOKS)
                        .tabType(SecondPageTabType.MULTITAB)
                        .preference(String.valueOf(Config.UserConfig.getUserPreference(appContext)))
                        .bookCoverTagType(FeedCardCoverTagUtil.TAG_TYPE_BOOK_STATE)
                        .tabInfo(TitleBarTabInfoGenerator.getInstance().getTabInfo(19));
                break;
            case 3:
                ret = new BaseColumnData("qualitybooks")
                        .serverUrl(OldServerUrl.SecondPageUrl.QUALITY_BOOKS)
                        .tabType(SecondPageTabType.SINGLE)
                        .preference(String.valueOf(3))
                        .title(appContext.getString(R.string.secondpage_qualitybooks_title));
                break;
            case 4:
                ret = new BaseColumnData("discountbooks")
                        .serverUrl(OldServerUrl.SecondPageUrl.DISCOUNT_BOOKS)
                        .tabType(SecondPageTabType.SINGLE)
                        .preference(String.valueOf(3))
                        .title(appContext.getString(R.string.secondpage_discountbooks_title));
                break;
            case 5:
                ret = new BaseColumnData("weeklyreading")
                        .serverUrl(OldServerUrl.SecondPageUrl.WEEKLY_READING)
                        .tabType(SecondPageTabType.MULTITAB)
                        .preference(String.valueOf(Config.UserConfig.getUserPreference(appContext)))
                        .tabInfo(TitleBarTabInfoGenerator.getInstance().getTabInfo(18));
                break;
            case 6:
                ret = new BaseColumnData("specialcolumn")
                        .serverUrl(OldServerUrl.SecondPageUrl.SPECIAL_COLUMN)
                        .tabType(SecondPageTabType.SINGLE)
                        .preference(String.valueOf(3))
                        .title(appContext.getString(R.string.secondpage_specialcolumn_title));
                break;
            case 7:
                // Limited-free books use their own cover tag type rather than the book-state one.
                ret = new BaseColumnData("limiteFree")
                        .serverUrl(OldServerUrl.SecondPageUrl.LIMIT_FREE)
                        .tabType(SecondPageTabType.MULTITAB)
                        .preference(String.valueOf(Config.UserConfig.getUserPreference(appContext)))
                        .bookCoverTagType(FeedCardCoverTagUtil.TAG_TYPE_LIMIT_FREE)
                        .tabInfo(TitleBarTabInfoGenerator.getInstance().getTabInfo(21));
                break;
            case 8:
                // The two PK review columns share one server URL and set pagination to 1. Only the
                // name, the title and the preference (1 or 2) tell them apart.
                ret = new BaseColumnData("pkreviewboy")
                        .serverUrl(OldServerUrl.SecondPageUrl.PK_REVIEW)
                        .title(appContext.getString(R.string.secondpage_pkreviewboy_title))
                        .preference("1")
                        .pagination(1)
                        .tabType(SecondPageTabType.SINGLE);
                break;
            case 9:
                ret = new BaseColumnData("pkreviewgirl")
                        .serverUrl(OldServerUrl.SecondPageUrl.PK_REVIEW)
                        .title(appContext.getString(R.string.secondpage_pkreviewgirl_title))
                        .preference("2")
                        .pagination(1)
                        .tabType(SecondPageTabType.SINGLE);
                break;
            case 10:
                // No title is set, so getTitle returns the empty-string default.
                ret = new BaseColumnData("windvane")
                        .serverUrl(OldServerUrl.SecondPageUrl.WIND_VANE)
                        .pagination(0)
                        .tabType(SecondPageTabType.SINGLE);
                break;
            // Not reached for names in the table, since every mapped value from 1 to 10 has its
            // own case.
            default:
                break;
        }
        return ret;
    }



    /**
     * BaseColumnData parcels this by ordinal, so the order MULTITAB then SINGLE must be kept.
     */
    public enum SecondPageTabType {
        MULTITAB,
        SINGLE
    }


}
