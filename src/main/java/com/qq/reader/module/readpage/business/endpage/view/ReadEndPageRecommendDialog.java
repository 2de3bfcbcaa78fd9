package com.qq.reader.module.readpage.business.endpage.view;

import com.qq.reader.view.BaseDialogFragment;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The dialog of the end-of-book recommendations. Its recommend pages
 * (ReaderEndPageRecommendFragmentTypeA/B/C/D) run as its child fragments and read their books and
 * mode from their arguments ("mBookList", "mEndPageRecommendMode"); a page without arguments closes
 * the dialog while it is showing ({@link #isShowing()} and dismiss() come from BaseDialogFragment).
 */
public class ReadEndPageRecommendDialog extends BaseDialogFragment {

    /**
     * How the recommendations are shown: the drawer title and time, the page id of the statistics,
     * and the first chapter of the first book that the first page shows at once.
     */
    public static class EndPageRecommendMode implements Serializable {
        private String title;
        private String time;
        private String pageId;
        private String firstChapterTitle;
        private String firstChapterContent;

        public String title() {
            return title;
        }

        public String time() {
            return time;
        }

        /** The statistics page id of the recommend page. */
        public String id() {
            return pageId;
        }

        /** Same as {@link #id()}. */
        public String pageId() {
            return pageId;
        }

        public String firstChapterTitle() {
            return firstChapterTitle;
        }

        public String firstChapterContent() {
            return firstChapterContent;
        }
    }

    /**
     * One recommended book: its id, name, author, category, finish status, word count, cover, the
     * rank it holds (rank, actionTag, actionName, actionId) and whether the user added it to the
     * shelf from the recommend page.
     */
    public static class RecommendBook implements Serializable {
        private long bookId;
        private String title;
        private String author;
        private String category;
        private int finishStatus;
        private long wordCount;
        private String coverUrl;
        private transient JSONObject rankInfo;
        public boolean isAddedToShelf;

        public long getBookId() {
            return bookId;
        }

        /** Same as {@link #getBookId()}. */
        public long bookId() {
            return bookId;
        }

        public String getTitle() {
            return title;
        }

        /** The book's name, the same as {@link #getTitle()}. */
        public String bookName() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getCategory() {
            return category;
        }

        /** 1 when the book is finished. */
        public int getFinishStatus() {
            return finishStatus;
        }

        public long getWordCount() {
            return wordCount;
        }

        public String coverUrl() {
            return coverUrl;
        }

        public JSONObject getRankInfo() {
            return rankInfo;
        }
    }
}
