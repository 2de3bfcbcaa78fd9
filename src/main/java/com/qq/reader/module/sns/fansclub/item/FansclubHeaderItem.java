/*
 * Carries the header data of a book's fan club. The constructor seeds the book id, title and
 * author, and parseData later overwrites them from server JSON, keeping the seeded book id and
 * title when those keys are absent. The author's first character becomes authorInitial only when
 * isLetterOrChinese accepts it. The fallback is "" in the constructor and "书" after parsing.
 * origin is set only through setOrigin.
 */
package com.qq.reader.module.sns.fansclub.item;

import androidx.annotation.Nullable;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.item.Item;

import org.json.JSONObject;

public class FansclubHeaderItem extends Item {

    private String logTag = "FansclubHeaderItem";

    private long bookId;
    private String title;
    private String authorInitial;
    private float score;
    private int commentCount;
    private String author = "";
    private Long authorId;
    private int scoreRank;
    private int fansCount;
    private int top3Flag;
    private int activeLevel;
    private int signStatus;
    private int fansValue;
    private String activeHelpUrl;
    private String crowdFundUrl;
    private boolean supportedReward;
    private int crowdFundState;
    private boolean signed;


    public FansclubHeaderItem(Long bookId, @Nullable String title, @Nullable String author) {
        // A null title or author is stored as "", so getTitle and getAuthor return non-null values
        // even before parseData runs.
        this.bookId = bookId;
        if (title != null) {
            this.title = title;
        } else {
            this.title = "";
        }

        if (author != null) {

            this.author = author;
            // Only a leading ASCII letter or CJK ideograph is kept as the initial: "abc" gives
            // "a", while "#abc" and "" both give "".
            if (this.author.length() > 0 && isLetterOrChinese(this.author.charAt(0))) {
                authorInitial = String.valueOf(this.author.charAt(0));
            } else {
                authorInitial = "";
            }
        } else {
            this.author = "";
            authorInitial = "";
        }
    }

    public int getActiveLevel() {
        return activeLevel;
    }

    public String getAuthor() {
        return author;
    }

    public Long getAuthorId() {
        // Stays null until a non-null JSON object has been parsed, because parseData returns early
        // on null.
        return authorId;
    }

    public String getAuthorInitial() {
        return authorInitial;
    }

    public long getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public int getCommentCount() {
        return commentCount;
    }

    private String origin;

    public String getOrigin() {
        return origin;
    }

    public String getCrowdFundUrl() {
        return crowdFundUrl;
    }

    public int getFansValue() {
        return fansValue;
    }

    public int getFansCount() {
        return fansCount;
    }

    public String getActiveHelpUrl() {
        return activeHelpUrl;
    }

    public int getCrowdFundState() {
        return crowdFundState;
    }

    public boolean isSupportedReward() {
        return supportedReward;
    }

    /**
     * Returns the raw "istop3" integer, not a boolean, despite the is-prefix.
     */
    public int isTop3() {
        return top3Flag;
    }

    public int getScoreRank() {
        return scoreRank;
    }

    public int getSignStatus() {
        return signStatus;
    }

    @Override
    public void parseData(@Nullable JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            // Falls back to the id given to the constructor when "bid" is missing, so the header
            // stays tied to the same book.
            bookId = json.optLong("bid", bookId);
            // optDouble yields NaN for a missing "score", and the cast keeps it as Float.NaN.
            score = (float) json.optDouble("score");
            commentCount = json.optInt("commentcount");
            author = json.optString("author", "");
            // Unlike the constructor, a missing or non-letter author here gives the placeholder
            // "书": "" and "#abc" both yield "书", while "abc" yields "a".
            if (this.author.length() > 0 && isLetterOrChinese(this.author.charAt(0))) {
                authorInitial = String.valueOf(this.author.charAt(0));
            } else {
                authorInitial = "书";
            }
            // The long from optLong is boxed, so a missing "authorid" stores 0, not null.
            authorId = json.optLong("authorid");
            // The current title is the default, so a reply without "title" keeps the constructor's
            // value.
            title = json.optString("title", title);
            scoreRank = json.optInt("scorerank");
            fansCount = json.optInt("fanscount");
            top3Flag = json.optInt("istop3");
            activeLevel = json.optInt("activeLevel");
            signStatus = json.optInt("signStatus");
            fansValue = json.optInt("fansvalue");
            activeHelpUrl = json.optString("activeHelpQurl");
            crowdFundUrl = json.optString("crowdFundUrl");
            supportedReward = json.optBoolean("isSupportedReward");
            crowdFundState = json.optInt("crowdFundState");
            // Only a value that optInt reads as 1 marks the book signed; 0, any other number or a
            // missing key give false.
            signed = json.optInt("isSign") == 1;
        } catch (Exception e) {
            // Fields assigned before a failure keep their new values and the rest keep their old
            // ones; the error is only logged.
            Logger.e(logTag, e.getMessage());
        }
    }

    public boolean isSigned() {
        return signed;
    }


    public void setOrigin(String origin) {
        this.origin = origin;
    }


    public static boolean isLetterOrChinese(char c) {
        // Accepts ASCII letters and the CJK range U+4E00 to U+9FA5. Digits, punctuation, accented
        // Latin letters such as 'é' and characters outside that range return false.
        return ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('\u4e00' <= c && c <= '\u9fa5');
    }

}
