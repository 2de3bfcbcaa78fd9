/*
 * Lazily created singleton that holds the parsed BookStackTabInfo and maps tab type strings "1" to
 * "15" to groups, labels and page names. The types form three ranges of five (1-5, 6-10, 11-15),
 * and 1, 6 and 11 share group 0 and the label 男生, and so on. tabInfo is filled from a bundled
 * asset on the first getTabLv1List, or replaced by parseTabs when BookStackTabResponseListener
 * gets a code-0 response.
 */
package com.qq.reader.bookstore.manager;

import android.text.TextUtils;

import com.qq.reader.bookstore.disable.BookStoreDisableManager;
import com.qq.reader.common.config.NativePageName;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.bookstore.qnative.model.BookStackTabInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookStackTabHandler {
    /**
     * volatile makes the fully built instance visible to other threads in the double-checked
     * getInstance.
     */
    private static volatile BookStackTabHandler sInstance;

    private BookStackTabInfo tabInfo;
    /**
     * Fixed at construction; valid positions for the page name and title lookups are 1 to
     * tabCount.
     */
    private final int tabCount;
    /** The category (URL_BUILD_PERE_CATEGORY) of the tag page last requested. */
    private String category;

    private BookStackTabHandler() {
        tabCount = NativePageName.bookLibFilterNames.length * NativePageName.bookLibTabNames.length;
    }

    public static BookStackTabHandler getInstance() {
        if (sInstance == null) {
            synchronized (BookStackTabHandler.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (sInstance == null) {
                    sInstance = new BookStackTabHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Loads only when tabInfo is null, so tabs already set by parseTabs are kept.
     */
    private void ensureLoaded() {
        //延时加载
        if (tabInfo == null) {
            loadLocalTabs();
        }
    }

    /**
     * A null object leaves tabInfo unchanged. Any other input replaces it, even when "tab" is
     * missing and optJSONArray yields null.
     */
    final void parseTabs(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONArray jsonArray = jsonObject.optJSONArray("tab");
        tabInfo = new BookStackTabInfo();
        tabInfo.parseTabs(jsonArray);
    }

    public void loadLocalTabs() {
        String localJson = Utility.IO.readAssetFile("tabs/bookstack_local_tabs.json");
        //开关屏蔽
        if (BookStoreDisableManager.getInstance().isDisabled()) {
            // When the store is disabled, the default asset just read is discarded in favour of
            // the disabled one.
            localJson = Utility.IO.readAssetFile(BookStoreDisableManager.DISABLED_TABS_FILE);
        }
        if (!TextUtils.isEmpty(localJson)) {
            try {
                JSONObject jsonObject = new JSONObject(localJson);
                parseTabs(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // An empty asset still produces a non-null tabInfo, parsed from an empty "tab" array.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tab", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            parseTabs(jsonObject);
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public int getTabCount() {
        return tabCount;
    }

    /**
     * Maps each type to its group within the range of five. For example, "7" gives 1, and any
     * unknown value, including null, also gives 1.
     */
    public int getTabGroupIndex(String tabIndex) {
        if ("1".equals(tabIndex) || "6".equals(tabIndex) || "11".equals(tabIndex)) {
            return 0;
        } else if ("2".equals(tabIndex) || "7".equals(tabIndex) || "12".equals(tabIndex)) {
            return 1;
        } else if ("3".equals(tabIndex) || "8".equals(tabIndex) || "13".equals(tabIndex)) {
            return 2;
        } else if ("4".equals(tabIndex) || "9".equals(tabIndex) || "14".equals(tabIndex)) {
            return 3;
        } else if ("5".equals(tabIndex) || "10".equals(tabIndex) || "15".equals(tabIndex)) {
            return 4;
        }
        return 1;
    }

    public String getPageName(String tabIndex) {
        //根据外部的type找到对应的tab
        if (!TextUtils.isEmpty(tabIndex)) {
            try {
                // Non-numeric text is caught and gives null. For a valid index, (index - 1) modulo
                // the name count picks the same name in every range.
                int index = Integer.valueOf(tabIndex);
                if (index > 0 && index <= tabCount) {
                    int mod = (index - 1) % NativePageName.bookLibTabNames.length;
                    if (mod < NativePageName.bookLibTabNames.length) {
                        return NativePageName.bookLibTabNames[mod];
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getPageTitle(int position) {
        if (position > 0 && position <= tabCount) {
            int mod = (position - 1) % NativePageName.bookLibTabNames.length;
            // The modulus uses bookLibTabNames' length but indexes bookLibPageNames, so the bounds
            // check is against that array; out of range gives "".
            if (mod < NativePageName.bookLibPageNames.length) {
                return NativePageName.bookLibPageNames[mod];
            }
        }
        return "";
    }

    public String getPageSubtitle(int position) {
        if (position > 0 && position <= tabCount) {
            int mod = (position - 1) % NativePageName.bookLibTabNames.length;
            // Like getPageTitle, but it indexes stackTagPageNames.
            if (mod < NativePageName.stackTagPageNames.length) {
                return NativePageName.stackTagPageNames[mod];
            }
        }
        return "";
    }

    /**
     * Any unknown type, including null, is returned unchanged. shouldUpdateTab uses the 男生 and 女生
     * labels to decide on the zip tab.
     */
    public String getTypeLabel(String type) {
        if ("1".equals(type) || "6".equals(type) || "11".equals(type)) {
            return "男生";
        } else if ("2".equals(type) || "7".equals(type) || "12".equals(type)) {
            return "女生";
        } else if ("3".equals(type) || "8".equals(type) || "13".equals(type)) {
            return "出版";
        } else if ("4".equals(type) || "9".equals(type) || "14".equals(type)) {
            return "漫画";
        } else if ("5".equals(type) || "10".equals(type) || "15".equals(type)) {
            return "听书";
        }
        return type;
    }

    /**
     * Triggers the lazy asset load on first use.
     */
    public List<BookStackTabInfo.TabLv1> getTabLv1List() {
        ensureLoaded();
        return tabInfo.getTabs();
    }

    /**
     * BookStackTabResponseListener calls onSuccess after a code-0 response is parsed and onFail
     * otherwise.
     */
    public interface OnBookStackLoadCallback {
        void onSuccess();

        void onFail();
    }

    public boolean isFirstRangeType(String value) {
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            // A digit string beyond int range makes parseInt throw NumberFormatException; this
            // also applies to the two range checks below.
            int intValue = Integer.parseInt(value);
            if (intValue > 0 && intValue <= 5) {
                return true;
            }
        }
        return false;
    }

    public boolean isSecondRangeType(String value) {
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            int intValue = Integer.parseInt(value);
            if (intValue > 5 && intValue <= 10) {
                return true;
            }
        }
        return false;
    }

    public boolean isThirdRangeType(String value) {
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            int intValue = Integer.parseInt(value);
            if (intValue > 10 && intValue <= 15) {
                return true;
            }
        }
        return false;
    }

    /**
     * These are the same types getTypeLabel maps to 漫画.
     */
    public boolean isComicType(String value) {
        return "4".equals(value) || "9".equals(value) || "14".equals(value);
    }

    /**
     * These are the same types getTypeLabel maps to 听书.
     */
    public boolean isAudioType(String value) {
        return "5".equals(value) || "10".equals(value) || "15".equals(value);
    }
}
