/*
 * Gson model for a list of entrance entries read from the "list" key. Each entry carries a book
 * id, title, comment count and a link.
 */
package com.qq.reader.module.findpage.entity;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

import java.util.List;

public class FindPageEntranceInfo {
    @SerializedName("list")
    private List<EntranceItem> entranceItems;

    public List<EntranceItem> getEntranceItems() {
        return entranceItems;
    }

    public static class EntranceItem implements IComponentData {
        @SerializedName("bid")
        private int bookId;
        @SerializedName("title")
        private String title;
        /**
         * The JSON key is lowercase "commentcount", unlike the camel-case key in FindPageBookInfo.
         */
        @SerializedName("commentcount")
        private long commentCount;
        @SerializedName("qurl")
        private String qurl;

        public long getCommentCount() {
            return commentCount;
        }

        public int getBookId() {
            return bookId;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Reports only "did"; unlike the other items here, it sets no "dt" key.
         */
        @Override
        public void collect(DataSet dataSet) {
            dataSet.put("did", bookId + "");
        }

        public String getQurl() {
            return qurl;
        }
    }
}
