/*
 * Carries one feed tab's settings on top of TabInfo's class and tag: an id, icon and ad picture
 * URLs, icon size, colors for normal and show-top states, a time window, a red dot and a
 * full-screen flag. equals matches tabs by id alone, shallowEqual compares every field marked
 * @Compare, and copy overwrites this class's fields from another tab. enable tests the time window
 * against the clock, and isLocalTab looks the id up in FeedTabInfoConstants.LocalId.
 */
package com.qq.reader.module.feed.activity.tabfragment;

import androidx.annotation.IdRes;

import com.qq.reader.common.reddot.RedDot;
import com.qq.reader.widget.TabInfo;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;

public class FeedTabInfo extends TabInfo implements Serializable {

    /**
     * Public, so it can be read and set directly as well as through getId and setId; equals
     * compares by this field alone.
     */
    @Compare
    public String id;

    private boolean atBegin;
    /**
     * Starts at 1; the shown code only reads it in toString, but copy and shallowEqual still
     * include it.
     */
    @Compare
    private int autoSelected = 1;
    // 图标url
    @Compare
    private String iconUrl;

    /**
     * Together with endTime it bounds when enable returns true; both at 0 means the tab has no
     * window.
     */
    @Compare
    private long startTime; // 起始时间
    @Compare
    private long endTime; // 结束时间
    /**
     * Copy assigns the reference, so after copy both tabs share one RedDot and its clicked flag.
     */
    private RedDot mRedDot;

    @Compare
    private int pageType;

    @Compare
    private int tabType;
    @Compare
    private String tabPosition;

    private int isFullScreenMode = 1;

    @Compare
    @IdRes
    private int editIcon;

    @Compare
    private String adPicUrl;
    @Compare
    private String adPicQUrl;
    @Compare
    private int iconWidth;
    @Compare
    private int iconHeight;
    @Compare
    private int selectedSelfTxtColor;
    @Compare
    private int selectedOtherTxtColor;
    @Compare
    private int selectedSelfBgColor;
    @Compare
    private int selectedSelfTxtColorShowTop;
    @Compare
    private int selectedOtherTxtColorShowTop;
    @Compare
    private int selectedSelfBgColorShowTop;
    @Compare
    private String tabContainerImageBgUrl;
    @Compare
    private String tabContainerImageBgUrlShowTop;

    /**
     * Only passes its arguments to TabInfo; autoSelected and isFullScreenMode start at 1 and the
     * other fields start at zero or null.
     */
    public FeedTabInfo(Class clazz, String fragmentTag, String tag, HashMap<String, Object> hashMap){
        super(clazz, fragmentTag, tag, hashMap);
    }

    /**
     * Assigns every field declared by the runtime class from mFeedTabInfo, so inherited TabInfo
     * fields such as cls and tag keep their values. mFeedTabInfo must not be null, since reading
     * an instance field of null throws.
     */
    public void copy(FeedTabInfo mFeedTabInfo)
    {
        Field[] fields = this.getClass().getDeclaredFields();

        for (int nIndex = 0; nIndex < fields.length; ++nIndex)
        {
            try
            {
                // Needed because most fields are private; without it, set throws
                // IllegalAccessException, which is printed, and that field is skipped.
                fields[nIndex].setAccessible(true);
                fields[nIndex].set(this, fields[nIndex].get(mFeedTabInfo));
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The window includes its start but not its end: with startTime 1000 and endTime 2000, a clock
     * of 1500 is enabled and 2000 is not. If both bounds are 0 the tab is always enabled; if only
     * endTime is 0, the tab stays disabled.
     */
    public boolean enable()
    {
        long curTime = System.currentTimeMillis();
        if(startTime== 0 && endTime == 0){
            return true;
        }
        return startTime <= curTime && endTime > curTime;
    }

    /** The tab page's address (given as the tab's tag when the tab is made). */
    public String getUrl() {
        return tag;
    }

    /** The fragment class that shows the tab. */
    public void setCls(Class<?> cls) {
        this.cls = cls;
    }

    public String getIconUrl(){
        return iconUrl;
    }

    public int getPageType() {
        return pageType;
    }

    public int getTabType() {
        return  tabType;
    }

    public String getTabPosition() {
        return tabPosition;
    }

    /**
     * A null id, or any id not in LocalId's list, gives false.
     */
    public boolean isLocalTab(){
        return FeedTabInfoConstants.LocalId.isLocalId(id);
    }

    public boolean isAtBegin()
    {
        return atBegin;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public RedDot getRedDot()
    {
        return mRedDot;
    }

    public void setRedDot(RedDot redDot)
    {
        mRedDot = redDot;
    }

    /**
     * 是否需要显示红点
     */
    public boolean needShowRedDot()
    {
        // The dot shows only while a RedDot is set and its clicked flag is still false.
        if (mRedDot == null)
        {
            return false;
        }

        if (mRedDot.isClicked())
        {
            return false;
        }

        return true;
    }

    // 把红点状态置为已点击，这样就不会再显示红点
    public void removeRedDot() {
        // Tabs without a RedDot are left untouched.
        if (mRedDot == null) {
            return;
        }

        mRedDot.setClicked(true);
    }

    public boolean shallowEqual(FeedTabInfo o) {
        try {
            Field[] fLocal = FeedTabInfo.class.getDeclaredFields();
            for (Field f : fLocal) {
                Compare compare = f.getAnnotation(Compare.class);
                if (compare != null) {
                    // Private fields can be read without setAccessible because the call is made
                    // from FeedTabInfo itself.
                    Object left = f.get(this);
                    Object right = f.get(o);
                    if(left == null ? right != null : !left.equals(right)){
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public void setAtBegin(boolean atBegin)
    {
        this.atBegin = atBegin;
    }

    public int getIsFullScreenMode()
    {
        return isFullScreenMode;
    }

    public void setIsFullScreenMode(int isFullScreenMode)
    {
        this.isFullScreenMode = isFullScreenMode;
    }

    public int getEditIcon() {
        return editIcon;
    }

    public void setEditIcon(@IdRes int editIcon) {
        this.editIcon = editIcon;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getAdPicUrl() {
        return adPicUrl;
    }

    public void setAdPicUrl(String adPicUrl) {
        this.adPicUrl = adPicUrl;
    }

    public String getAdPicQUrl() {
        return adPicQUrl;
    }

    public void setAdPicQUrl(String adPicQUrl) {
        this.adPicQUrl = adPicQUrl;
    }

    public String getTabContainerImageBgUrl() {
        return tabContainerImageBgUrl;
    }

    public void setTabContainerImageBgUrl(String tabContainerImageBgUrl) {
        this.tabContainerImageBgUrl = tabContainerImageBgUrl;
    }

    public int getSelectedSelfTxtColor() {
        return selectedSelfTxtColor;
    }

    public void setSelectedSelfTxtColor(int selectedSelfTxtColor) {
        this.selectedSelfTxtColor = selectedSelfTxtColor;
    }

    public int getSelectedOtherTxtColor() {
        return selectedOtherTxtColor;
    }

    public void setSelectedOtherTxtColor(int selectedOtherTxtColor) {
        this.selectedOtherTxtColor = selectedOtherTxtColor;
    }

    public int getSelectedSelfBgColor() {
        return selectedSelfBgColor;
    }

    public void setSelectedSelfBgColor(int selectedSelfBgColor) {
        this.selectedSelfBgColor = selectedSelfBgColor;
    }

    public int getSelectedSelfTxtColorShowTop() {
        return selectedSelfTxtColorShowTop;
    }

    public void setSelectedSelfTxtColorShowTop(int selectedSelfTxtColorShowTop) {
        this.selectedSelfTxtColorShowTop = selectedSelfTxtColorShowTop;
    }

    public int getSelectedOtherTxtColorShowTop() {
        return selectedOtherTxtColorShowTop;
    }

    public void setSelectedOtherTxtColorShowTop(int selectedOtherTxtColorShowTop) {
        this.selectedOtherTxtColorShowTop = selectedOtherTxtColorShowTop;
    }

    public int getSelectedSelfBgColorShowTop() {
        return selectedSelfBgColorShowTop;
    }

    public void setSelectedSelfBgColorShowTop(int selectedSelfBgColorShowTop) {
        this.selectedSelfBgColorShowTop = selectedSelfBgColorShowTop;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    public String getTabContainerImageBgUrlShowTop() {
        return tabContainerImageBgUrlShowTop;
    }

    public void setTabContainerImageBgUrlShowTop(String tabContainerImageBgUrlShowTop) {
        this.tabContainerImageBgUrlShowTop = tabContainerImageBgUrlShowTop;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setTabPosition(String tabPosition) {
        this.tabPosition = tabPosition;
    }

    @Override
    public boolean equals(Object obj) {
        // A FeedTabInfo with an id matches by id only, even if other fields differ; a null this.id
        // against a non-null other id gives false.
        if(obj instanceof FeedTabInfo){
            FeedTabInfo other = (FeedTabInfo) obj;
            if(other.getId() != null){
                return other.getId().equals(this.id);
            }
        }

        // Reached for arguments that are not a FeedTabInfo and for tabs whose id is null, leaving
        // the answer to TabInfo's equals.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Prints only the id, the two flags and the time window, not URLs or colors.
        return "FeedTabInfo{" +
                "id='" + id + '\'' +
                ", atBegin=" + atBegin +
                ", autoSelected=" + autoSelected +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
