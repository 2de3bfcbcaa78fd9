/*
 * Fills a book model's bottom line, and in some methods its top-right score, from loose text
 * parts. Each setter builds a fresh component and replaces model.bottomComponent, and the score
 * variants also replace model.rightComponent, so the last call wins. Most setters join their parts
 * with joinNonEmpty. formatCount turns counts of zero or less into an empty part, which the join
 * then drops. The integer given to each component constructor selects its style and is passed
 * through unchanged.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import android.text.TextUtils;

import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.StringFormatUtil;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public class BookBottomModelCreator {
    private BaseBookModel model;

    /**
     * A null model is replaced by an empty BaseBookModel, so the setters never dereference null.
     * Their writes then land in that fresh model, which nothing in this class hands back.
     */
    BookBottomModelCreator(BaseBookModel model) {
        this.model = model == null ? new BaseBookModel(null) : model;
    }

    /**
     * The first argument is the formatted like count followed by iconPrefix, or null when
     * likeCount is 0 or less. The episode part is "共" when p3 is 1 and "至" otherwise, then p2,
     * then "话". For example, p2 "12" with p3 1 gives "共12话", which is joined after p1.
     */
    public void setBottomWithLikeCount(String p1, String p2, int p3, long likeCount, String iconPrefix) {
        String leftIcon = likeCount > 0 ? StringFormatUtil.formatNumber(likeCount) + iconPrefix : null;
        String rightText = joinNonEmpty(p1, (p3 == 1 ? "共" : "至") + p2 + "话");
        model.bottomComponent = new SingleBookBottomModel(leftIcon, rightText, 2);
    }

    public void setBottomWithNumber(String p1, String p2, int p3) {
        // With p2 empty and p3 0, only p1 remains.
        String bottomText = joinNonEmpty(p1, p2, formatCount(p3));
        model.bottomComponent = new SingleBookBottomModel(null, bottomText, 2);
    }

    public void setBottomWithCountOnly(String p1, int p2) {
        String bottomText = joinNonEmpty(p1, formatCount(p2));
        model.bottomComponent = new SingleBookBottomModel(null, bottomText, 2);
    }

    // keeps the first part as is and appends every following non-empty part after a middle dot
    public String joinNonEmpty(String... parts) {
        // Null or empty arguments give an empty string. The first part is never tested, so
        // joinNonEmpty("", "B") returns "·B", while joinNonEmpty("A", "", "B") returns "A·B".
        if (parts == null || parts.length == 0) return "";
        StringBuilder sb = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            if (!TextUtils.isEmpty(parts[i])) {
                sb.append("·").append(parts[i]);
            }
        }

        return sb.toString();
    }

    /**
     * Values of 0 or less become an empty string, which joinNonEmpty then skips. Positive values
     * are narrowed to int before formatWordCount.
     */
    public String formatCount(long val) {
        return val > 0 ? StringFormatUtil.formatWordCount((int) val) : "";
    }

    /**
     * leftText goes in as the first argument and text as the second, the reverse of the parameter
     * order.
     */
    public void setBottomText(CharSequence text, String leftText) {
        BaseBookModel bookModel = model;
        bookModel.bottomComponent = new SingleBookBottomModel(leftText, text,
                2);
    }

    /** The subtitle on the left of the bottom line, a label (or nothing) on its right. */
    public void setSubtitle(CharSequence subtitle, String rightText) {
        model.bottomComponent = new SingleBookBottomModel(subtitle, rightText, 2);
    }

    /** The subtitle with the book's price and its discount as the two right texts. */
    public void setPriceInfo(CharSequence subtitle, String label, String price, String discount) {
        model.bottomComponent = new SingleBookBottomTwoRightTextModel(3, subtitle, price, discount);
    }

    /** The subtitle with a label on the right, in the label's red. */
    public void createLabelBottom(CharSequence subtitle, String label) {
        model.bottomComponent = new SingleBookBottomModel(subtitle, label, 4);
    }

    /** The subtitle with its right text in the plain gray of the bottom line. */
    public void createDefaultBottom(CharSequence subtitle, String rightText) {
        model.bottomComponent = new SingleBookBottomModel(subtitle, rightText, 1);
    }

    /** The subtitle with the book's rent offer on the right. */
    public void setRentInfo(CharSequence subtitle, String rent) {
        model.bottomComponent = new SingleBookBottomModel(subtitle, rent, 2);
    }

    //style5
    public void setBottomTextStyle5(CharSequence text, String leftText) {
        // Same as setBottomText, but with style 5.
        BaseBookModel bookModel = model;
        bookModel.bottomComponent = new SingleBookBottomModel(leftText, text,
                5);
    }

    //style4
    public void setBottomTextStyle4(CharSequence text, String leftText) {
        // Same as setBottomText, but with style 4.
        BaseBookModel bookModel = model;
        bookModel.bottomComponent = new SingleBookBottomModel(leftText, text,
                4);
    }

    /**
     * The score text is set only for scores of 7 or more, as Java's default rendering of the
     * double plus "分". So 8.5 gives "8.5分", 8 gives "8.0分", and 6.9 gives an empty text. Mode 1
     * joins the first and third texts; any other mode joins the second and fourth texts with the
     * formatted count.
     */
    public void setBottomTwoRightTextWithScore(String firstText, String secondText, String thirdText, String fourthText, int count, double score, String right1, String right2, int mode) {
        model.rightComponent = new SingleBookRightTopModel().setStyle(11).
                setText(score >= 7 ? score + "分" : "");
        String b;
        if (mode == 1) {
            b = joinNonEmpty(firstText, thirdText);
        } else {
            b = joinNonEmpty(secondText, fourthText, formatCount(count));
        }
        model.bottomComponent = new SingleBookBottomTwoRightTextModel(3, b, right1, right2);
    }

    /**
     * Like setBottomTwoRightTextWithScore, except that outside mode 1 every fuli entry is appended
     * in list order, each through joinNonEmpty so empty entries are skipped. fuli is read only
     * outside mode 1, and there it must be non-null.
     */
    public void setBottomListWithScore(String firstText, String secondText, String thirdText, String fourthText, int count, List<String> fuli, double score, int mode) {
        model.rightComponent = new SingleBookRightTopModel().setStyle(11).
                setText(score >= 7 ? score + "分" : "");
        String bottom;
        if (mode == 1) {
            bottom = joinNonEmpty(firstText, thirdText);
        } else {
            bottom = joinNonEmpty(secondText, fourthText, formatCount(count));
            Iterator<String> iterator = fuli.iterator();
            while (iterator.hasNext()) {
                bottom = joinNonEmpty(bottom, iterator.next());
            }
        }
        model.bottomComponent = new SingleBookBottomModel("", bottom, 2);
    }

    /**
     * Sets the score as above and passes the three texts unjoined to a style 9 two-right-text
     * component.
     */
    public void setBottomTwoRightTextScore(String right1, String right2, String right3, double score) {
        model.rightComponent = new SingleBookRightTopModel().setStyle(11).
                setText(score >= 7 ? score + "分" : "");
        model.bottomComponent = new SingleBookBottomTwoRightTextModel(9, right1, right2, right3);
    }

    /**
     * Unlike setBottomListWithScore, only the first entry of items is appended (an if, not a
     * loop). The component's first right text is left empty.
     */
    public void setBottomTwoRightTextWithList(String firstText, String secondText, String thirdText, String fourthText, int count, List<String> items, double score, String right2, int mode) {
        model.rightComponent = new SingleBookRightTopModel().setStyle(11).
                setText(score >= 7 ? score + "分" : "");
        String bottom;
        if (mode == 1) {
            bottom = joinNonEmpty(firstText, thirdText);
        } else {
            bottom = joinNonEmpty(secondText, fourthText, formatCount(count));
            Iterator<String> iterator = items.iterator();
            if (iterator.hasNext()) {
                bottom = joinNonEmpty(bottom, iterator.next());
            }
        }
        model.bottomComponent = new SingleBookBottomTwoRightTextModel(9, bottom, "", right2);
    }

    /**
     * Mode 1 selects a two-right-text component with style 8; any other mode selects a right-tag,
     * left-text component with style 12. Both get the same three texts in the same order.
     */
    public void setBottomTagOrText(String firstText, String secondText, String thirdText, double score, int mode) {
        model.rightComponent = new SingleBookRightTopModel().setStyle(11).
                setText(score >= 7 ? score + "分" : "");
        if (mode == 1) {
            model.bottomComponent = new SingleBookBottomTwoRightTextModel(8, firstText, secondText, thirdText);
        } else {
            model.bottomComponent = new SingleBookBottomWithRightTagLeftTextModel(12, firstText, secondText, thirdText);
        }
    }

    public void setBottomSingleText(String text) {
        BaseBookModel bookModel = model;
        bookModel.bottomComponent = new SingleBookBottomModel(null, text,
                2);
    }

    /**
     * Installs a component built by the caller, unchanged.
     */
    public void setBottomModel(BaseBookComponentModel component) {
        BaseBookModel bookModel = model;
        bookModel.bottomComponent = component;
    }

    /**
     * Passes an empty string, not null, as the first argument.
     */
    public void setBottomJoined(String first, String second, String third) {
        String bottom;
        bottom = joinNonEmpty(first, second, third);
        BaseBookModel bookModel = model;
        bookModel.bottomComponent = new SingleBookBottomModel("", bottom,
                2);
    }

    /**
     * Puts the text in a style 5 component with a null first argument, then sets the score as in
     * the other score methods.
     */
    public void setBottomWithScore(String text, double score) {
        BaseBookModel bookModel = model;
        bookModel.bottomComponent = new SingleBookBottomModel(null, text,
                5);

        bookModel.rightComponent = new SingleBookRightTopModel().setStyle(11).
                setText(score >= 7 ? score + "分" : "");
    }

    public void setBottomPair(String first, String second) {
        String bottom;
        bottom = joinNonEmpty(first, second);
        BaseBookModel bookModel = model;
        bookModel.bottomComponent = new SingleBookBottomModel("", bottom,
                2);
    }

    public void setBottomPairWithNumber(String first, String second, int count) {
        String bottom;
        String base = joinNonEmpty(first, second);
        String numInfo = formatCount(count);
        // Adds the dot and count only when formatCount gives text, which matches
        // joinNonEmpty(base, numInfo). For example, first "A", second "" and count 0 give "A".
        bottom = TextUtils.isEmpty(numInfo) ? base : base + "·" + numInfo;
        BaseBookModel bookModel = model;
        bookModel.bottomComponent = new SingleBookBottomModel(null, bottom,
                2);
    }

    public void setBottomPairWithLabel(String first, String second, String label) {
        BaseBookModel bookModel = model;
        // label goes in first and the joined pair second, in style 2.
        bookModel.bottomComponent = new SingleBookBottomModel(label,
                joinNonEmpty(first, second), 2);
    }

    public void setBottomWithLikeCountText(String first, String second, int likeCount) {
        String bottom;
        bottom = joinNonEmpty(first, second);
        // "集赞" plus the formatted count when likeCount is positive, otherwise empty.
        String leftIcon = likeCount > 0 ? ("集赞" + StringFormatUtil.formatNumber(likeCount)) : "";
        BaseBookModel bookModel = model;
        bookModel.bottomComponent = new SingleBookBottomModel(leftIcon, bottom,
                2);
    }

    public void setBottomPairStyle5(String first, String second, String label) {
        BaseBookModel bookModel = model;
        // Same as setBottomPairWithLabel, with style 5.
        bookModel.bottomComponent = new SingleBookBottomModel(label,
                joinNonEmpty(first, second), 5);
    }

    public void setBottomTwoRightTextFromSequence(CharSequence first, String second, String right1,
                                                  String right2) {
        String bottom;
        // first is converted with toString, so it must not be null.
        bottom = joinNonEmpty(first.toString(), second);
        BaseBookModel bookModel = model;
        bookModel.bottomComponent = new SingleBookBottomTwoRightTextModel(
                3, bottom, right1, right2);
    }

    public void setBottomWithScoreStyle5(String first, String second, double score) {
        String bottom;

        bottom = joinNonEmpty(first, second);

        BaseBookModel bookModel = model;
        // Style 5 text with a null first argument, plus the score when it is 7 or more.
        bookModel.bottomComponent = new SingleBookBottomModel(null, bottom,
                5);
        bookModel.rightComponent = new SingleBookRightTopModel().setStyle(11).
                setText(score >= 7 ? score + "分" : "");
    }

    public void setBottomWithCountAndUnit(String first, String second, long value, String unit) {
        // Passes a count of 0, so no count part is joined, and only value and unit shape the first
        // argument.
        setBottomWithUnitValue(first, second, 0, value, unit);
    }

    public void setBottomPairStyle4(String first, String second, String label) {
        BaseBookModel bookModel = model;
        // Same as setBottomPairWithLabel, with style 4.
        bookModel.bottomComponent = new SingleBookBottomModel(label,
                joinNonEmpty(first, second), 4);
    }

    public void setBottomWithNumberNoLabel(String first, String second, String third, int count) {
        String bottom;
        // Four parts joined, with a null first argument.
        bottom = joinNonEmpty(first, second, third, formatCount(count));
        BaseBookModel bookModel = model;
        bookModel.bottomComponent = new SingleBookBottomModel(null, bottom,
                2);
    }

    public void setBottomWithReadCount(String first, String second, String third, int count, long readCount) {
        String bottom;
        bottom = joinNonEmpty(first, second, third, formatCount(count));
        // Only from 10000 readers up does this show the formatted count plus "人读过"; 9999 gives an
        // empty text.
        String leftIcon = readCount >= 10000 ? (StringFormatUtil.formatNumber(readCount) + "人读过") : "";
        BaseBookModel bookModel = model;
        bookModel.bottomComponent = new SingleBookBottomModel(leftIcon, bottom,
                2);
    }

    public void setBottomWithScoreAndNumber(String first, String second, String third, int count, double score) {
        String bottom;
        bottom = joinNonEmpty(first, second, third, formatCount(count));
        BaseBookModel bookModel = model;
        bookModel.bottomComponent = new SingleBookBottomModel(null, bottom,
                2);
        // The score badge is set after the bottom, so both components are replaced.
        bookModel.rightComponent = new SingleBookRightTopModel().setStyle(11).
                setText(score >= 7 ? score + "分" : "");
    }

    /**
     * The count is joined only when positive. A positive value is formatted by unit. For "time",
     * it is multiplied by 1000 before DateTimeUtil.formatTime. For "留存", it is divided by 10000
     * and keeps at most one decimal, so 12345 gives "1.2%留存" and 10000 gives "1%留存". For "字", it
     * goes through formatCount. Any other unit is appended to the formatted number. A value of 0
     * or less leaves the text empty, and the text goes in as the first argument.
     */
    public void setBottomWithFormattedValue(String first, String second, String third, long count, long value,
                                            String unit) {
        String bottom;
        bottom = joinNonEmpty(first, second, third);
        if (count > 0) {
            bottom = joinNonEmpty(bottom, formatCount(count));
        }
        String rightText = "";
        if (value > 0) {
            if ("time".equals(unit)) {
                rightText = DateTimeUtil.formatTime(value * 1000L);
            } else if ("留存".equals(unit)) {
                double a = value / 10000d;
                rightText = new DecimalFormat("#.#").format(a) + "%" + unit;
            } else if ("字".equals(unit)) {
                rightText = formatCount(value);
            } else {
                rightText = StringFormatUtil.formatNumber(value) + unit;
            }
        }
        model.bottomComponent = new SingleBookBottomModel(rightText, bottom,
                2);
    }

    /**
     * label goes in first and the joined parts second, in style 2. The Style4 and Style5 variants
     * below differ only in that number.
     */
    public void setBottomWithTag(String qurl, String second, String third, int count, String label) {
        model.bottomComponent = new SingleBookBottomModel(label,
                joinNonEmpty(qurl, second, third, formatCount(count)), 2);
    }

    public void setBottomWithTagStyle4(String qurl, String second, String third, int count, String label) {
        model.bottomComponent = new SingleBookBottomModel(label,
                joinNonEmpty(qurl, second, third, formatCount(count)), 4);
    }

    public void setBottomWithTagStyle5(String qurl, String second, String third, int count, String label) {
        model.bottomComponent = new SingleBookBottomModel(label,
                joinNonEmpty(qurl, second, third, formatCount(count)), 5);
    }

    public void setBottomWithNumberSimple(String qurl, String second, int count) {
        String bottom;
        // Three parts joined, with a null first argument.
        bottom = joinNonEmpty(qurl, second, formatCount(count));
        model.bottomComponent = new SingleBookBottomModel(null, bottom,
                2);
    }

    public void setBottomWithReadCountNumber(String first, String second, int count, long readCount) {
        String bottom;
        bottom = joinNonEmpty(first, second, formatCount(count));
        // The same 10000-reader threshold as setBottomWithReadCount, with one text part fewer.
        String leftIcon = readCount >= 10000 ? (StringFormatUtil.formatNumber(readCount) + "人读过") : "";
        model.bottomComponent = new SingleBookBottomModel(leftIcon, bottom,
                2);
    }

    /**
     * Style 5 variant of setBottomWithNumberSimple that also sets the score.
     */
    public void setBottomWithScoreNumber5(String first, String second, int count, double score) {
        String bottom;
        bottom = joinNonEmpty(first, second, formatCount(count));
        model.bottomComponent = new SingleBookBottomModel(null, bottom, 5);
        model.rightComponent = new SingleBookRightTopModel().setStyle(11).
                setText(score >= 7 ? score + "分" : "");
    }

    /**
     * Formats the value exactly as setBottomWithFormattedValue does, over two joined parts instead
     * of three. setBottomWithCountAndUnit calls this with count 0.
     */
    public void setBottomWithUnitValue(String qurl, String second, long count, long value, String unit) {
        String bottom;
        bottom = joinNonEmpty(qurl, second);
        if (count > 0) {
            bottom = joinNonEmpty(bottom, formatCount(count));
        }
        String rightText = "";
        if (value > 0) {
            if ("time".equals(unit)) {
                rightText = DateTimeUtil.formatTime(value * 1000L);
            } else if ("留存".equals(unit)) {
                double a = value / 10000d;
                rightText = new DecimalFormat("#.#").format(a) + "%" + unit;
            } else if ("字".equals(unit)) {
                rightText = formatCount(value);
            } else {
                rightText = StringFormatUtil.formatNumber(value) + unit;
            }
        }

        model.bottomComponent = new SingleBookBottomModel(rightText, bottom,
                2);
    }

    public void setBottomWithSequenceTwoText(CharSequence qurl, String second, int count, String right1, String right2) {
        String bottom;
        // qurl is converted with toString, so it must not be null; the component uses style 10.
        bottom = joinNonEmpty(qurl.toString(), second, formatCount(count));
        model.bottomComponent = new SingleBookBottomTwoRightTextModel(10, bottom, right1, right2);
    }

    public void setBottomWithListValues(String qurl, String second, List<String> fuli, long count,
                                        long value, String unit) {
        String right1 = "";
        String right2 = "";
        // Takes at most the first two fuli entries; a null or empty list leaves both empty. They
        // are joined before the count, and the value is formatted as in setBottomWithUnitValue.
        if (fuli != null && !fuli.isEmpty()) {
            if (fuli.size() >= 2) {
                right1 = fuli.get(0);
                right2 = fuli.get(1);
            } else {
                right1 = fuli.get(0);
            }
        }
        String bottom;
        bottom = joinNonEmpty(qurl, second, right1, right2);
        if (count > 0) {
            bottom = joinNonEmpty(bottom, formatCount(count));
        }

        String rightText = "";
        if (value > 0) {
            if ("time".equals(unit)) {
                rightText = DateTimeUtil.formatTime(value * 1000L);
            } else if ("留存".equals(unit)) {
                double a = value / 10000d;
                rightText = new DecimalFormat("#.#").format(a) + "%" + unit;
            } else if ("字".equals(unit)) {
                rightText = formatCount(value);
            } else {
                rightText = StringFormatUtil.formatNumber(value) + unit;
            }
        }
        model.bottomComponent = new SingleBookBottomModel(rightText, bottom, 2);
    }

    /**
     * Differs from setBottomWithListValues in three ways: the count is joined before the list
     * entries, the second entry is dropped when unit is "time", and for unit "人气" the value text
     * stays empty.
     */
    public void setBottomWithListValuesTwo(String qurl, String second, List<String> fuli, long count,
                                           long value, String unit) {
        String right1 = "";
        String right2 = "";
        if (fuli != null && !fuli.isEmpty()) {
            right1 = fuli.get(0);
            if (fuli.size() > 1) {
                right2 = fuli.get(1);
            }
        }
        String bottom;
        bottom = joinNonEmpty(qurl, second);
        if (count > 0) {
            bottom = joinNonEmpty(bottom, formatCount(count));
        }
        if (!TextUtils.isEmpty(right1)) {
            bottom = joinNonEmpty(bottom, right1);
        }
        if (!TextUtils.isEmpty(right2) && !TextUtils.equals(unit, "time")) {
            bottom = joinNonEmpty(bottom, right2);
        }

        String rightText = "";
        if (value > 0) {
            if ("time".equals(unit)) {
                rightText = DateTimeUtil.formatTime(value * 1000L);
            } else if ("留存".equals(unit)) {
                double a = value / 10000d;
                rightText = new DecimalFormat("#.#").format(a) + "%" + unit;
            } else if ("字".equals(unit)) {
                rightText = formatCount(value);
            } else if (!"人气".equals(unit)) {
                rightText = StringFormatUtil.formatNumber(value) + unit;
            }
        }
        model.bottomComponent = new SingleBookBottomModel(rightText, bottom, 2);
    }

    public void setBottomWithListAndTag(String qurl, String second, int count, List<String> fuli) {
        String right1 = "";
        String right2 = "";
        if (fuli != null && !fuli.isEmpty()) {
            if (fuli.size() >= 2) {
                right1 = fuli.get(0);
                right2 = fuli.get(1);
            } else {
                right1 = fuli.get(0);
            }
        }

        String bottom;
        // The count comes before the list entries. For example, qurl "x", second "", count 0 and
        // fuli ["a"] give "x·a".
        bottom = joinNonEmpty(qurl, second, formatCount(count), right1, right2);
        model.bottomComponent = new SingleBookBottomModel(null, bottom,
                2);
    }

    // the feed video card's bottoms (corType 2: text with two tags, 3: special tag, else text)
    public void buildTextBottom(String text, String content) {
        model.bottomComponent = new SingleBookBottomModel(null, joinNonEmpty(text, content), 2);
    }

    public void buildTagsBottom(String text, String leftText, String tag1, String tag2) {
        // text and leftText are concatenated directly with no dot, and the two tags follow in
        // style 12.
        model.bottomComponent = new SingleBookBottomWithRightTagLeftTextModel(12, text + leftText, tag1, tag2);
    }

    public void buildSpecialTagBottom(String text, String tag) {
        // tag goes in as the first argument and text as the second, the reverse of the parameter
        // order, in style 5.
        model.bottomComponent = new SingleBookBottomModel(tag, text, 5);
    }
}
