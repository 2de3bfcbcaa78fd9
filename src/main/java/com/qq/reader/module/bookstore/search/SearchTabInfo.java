package com.qq.reader.module.bookstore.search;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter tabs of a search or category page: level-1 actions (one per tab), each with its
 * level-3 tags.
 */
public class SearchTabInfo {
    public static final int USE_LOCATION_FREE_BOY = 1;
    public static final int USE_LOCATION_FREE_GIRL = 2;

    public int type;
    /** The kind of results the tabs filter (the bar's info type), 0 when the bar's own applies. */
    public int infoType;
    public List<SearchActionIDLv1> actions = new ArrayList<>();

    public static class SearchActionIDLv1 {
        public int id = -1;
        public String name;
        public String value;
        public int type;
        public boolean selected;
        public List<SearchActionTagLv3> tags = new ArrayList<>();
    }

    public static class SearchActionTagLv3 {
        public int id;
        public int groupId;
        public int category;
        public String name;
        public String value;
        public String keyword;
        public String position;
        public int selected;
        public int checked;
        /** 1 while the tag is picked in a scroller of tags, 0 otherwise. */
        public int selectState;
    }

    /** A tag that a page wants preset: the group (selectedSubId) and the ids chosen in it. */
    public static class SearchActionTagLv3InitialDataModel implements java.io.Serializable {
        public int selectedSubId;
        public int[] selectedItemIds;
        public boolean itemShouldInvisible;
    }
}
