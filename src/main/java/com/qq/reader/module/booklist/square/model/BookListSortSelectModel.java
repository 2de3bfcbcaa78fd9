/*
 * Holds the filter options of the book list square as a flat list of selectable Sort entries, each
 * pointing at the Header group it came from. parseData rebuilds both lists from a server JSON
 * array and maps each group's numeric type to one of the TYPE_ strings. The square page reads the
 * selected entries to build query parameters. Sort and Header are Serializable inner classes, so
 * the model can be put in a Bundle.
 */
package com.qq.reader.module.booklist.square.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListSortSelectModel implements Serializable {


    public static final String TYPE_BOY = "boy";
    public static final String TYPE_GIRL = "girl";
    public static final String TYPE_COMIC = "comic";
    public static final String TYPE_PUB = "pub";
    public static final String TYPE_LISTEN = "listen";
    public static final String TYPE_HONOR = "honor";

    /**
     * Entries from every group are stored back to back in header order, so a position runs across
     * groups.
     */
    private List<Sort> mSorts = new ArrayList<>();
    private List<Header> mHeaders = new ArrayList<>();

    /**
     * Returns null for a position at or past the end. A negative position throws.
     */
    public Sort get(int position) {
        if (mSorts.size() > position) {
            return mSorts.get(position);
        } else {
            return null;
        }
    }

    /**
     * count is the number of paramList entries in that group. The trailing empty header has 0.
     */
    public int getCountForHeader(int headerPosition) {
        return mHeaders.get(headerPosition).count;
    }

    public int getHeaderCount() {
        return mHeaders.size();
    }

    public String getHeaderName(int headerPosition) {
        return mHeaders.get(headerPosition).name;
    }

    /**
     * Groups are compared by reference, since Header does not override equals. The result counts
     * the selected entries that share select's group.
     */
    public int getSelectedCount(Sort select) {
        int count = 0;
        for (Sort item : mSorts) {
            if (item.selected && item.header.equals(select.header)) {
                count++;
            }
        }
        return count;
    }

    public int getSize() {
        return mSorts.size();
    }

    /**
     * Null input returns without clearing, so the previous groups and entries stay.
     */
    public void parseData(JSONArray jsonArray) {
        if (jsonArray == null) return;

        mHeaders.clear();
        mSorts.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject headObject = jsonArray.optJSONObject(i);
            String title = headObject.optString("title");
            int type = headObject.optInt("type");
            // A type outside 1 to 6 falls back to "boy".
            String typeStr = "boy";
            switch (type) {
                case 1:
                    typeStr = "boy";
                    break;
                case 2:
                    typeStr = "girl";
                    break;
                case 3:
                    typeStr = "pub";
                    break;
                case 4:
                    typeStr = "comic";
                    break;
                case 5:
                    typeStr = "listen";
                    break;
                case 6:
                    typeStr = "honor";
                    break;
                default:
                    break;
            }

            JSONArray paramArray = headObject.optJSONArray("paramList");
            // A group with no paramList is skipped entirely: it gets no header and no entries.
            if (paramArray == null) continue;
            Header header = new Header(title, typeStr, paramArray.length());

            for (int j = 0; j < paramArray.length(); j++) {
                JSONObject sortObject = paramArray.optJSONObject(j);
                String name = sortObject.optString("name");
                // A missing id becomes 0, and a missing isSelect becomes false.
                Long id = sortObject.optLong("id");
                boolean isSelected = sortObject.optBoolean("isSelect");
                Sort sort = new Sort(name, id, isSelected, header);
                mSorts.add(sort);
            }
            mHeaders.add(header);
        }
        // An empty header with count 0 is always appended after the parsed groups, so two parsed
        // groups give a getHeaderCount of 3.
        mHeaders.add(new Header("", "", 0));
    }

    public class Sort implements Serializable {
        public String name;
        public long id;
        public boolean selected;
        public Header header;

        Sort(String name, long id, boolean selected, Header headerPosition) {
            this.name = name;
            this.id = id;
            this.selected = selected;
            this.header = headerPosition;
        }
    }

    public class Header implements Serializable {
        public String name;
        public int count;
        public String type;

        Header(String name, String type, int count) {
            this.name = name;
            this.count = count;
            this.type = type;
        }
    }
}
