/*
 * Splits text marked with square-bracket tags into a list of styled runs. parseRichText scans the
 * characters once and gathers plain text and tag text together in a CharStack. When a ']' closes a
 * known tag, the text gathered before it becomes a RichTextItem carrying the style then in force,
 * and the tag then changes that style. The style (color, size, bold, url, item type) lives in
 * local variables, so tags switch state instead of building a tree. Unknown tags, and a second
 * open tag of a kind already open, stay in the text verbatim.
 */
package com.qq.reader.common.utils;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 富文本解析器，
 * 支持 color、size、b、url、img、bookid 标签及对应的闭合标签
 * 嵌套糟糕的情况暂不支持
 */
public class RichTextParser {

    /**
     * Character stack over a StringBuilder that also serves as the pending text buffer: push and
     * pop work on the end, and toString returns every character in order.
     */
    private static class CharStack {
        final StringBuilder buffer = new StringBuilder();

        public void clear(){
            buffer.setLength(0);
        }

        public boolean isEmpty() {
            return buffer.length() == 0;
        }

        /**
         * Returns '\0' when empty, so callers can compare with '[' without checking the length.
         */
        public char peek() {
            final int index = buffer.length() - 1;
            if(index >= 0) {
                return buffer.charAt(index);
            }
            return '\0';
        }

        /**
         * Has no empty check: charAt(-1) would throw StringIndexOutOfBoundsException. The parser
         * pops only when the top is a '[' it has just found.
         */
        public char pop() {
            final int index = buffer.length() - 1;
            final char c = buffer.charAt(index);
            buffer.setLength(index);
            return c;
        }

        public void push(char c) {
            buffer.append(c);
        }

        public void append(String s) {
            buffer.append(s);
        }

        public int length(){
            return buffer.length();
        }

        @Override
        public String toString() {
            return buffer.toString();
        }
    }

    /**
     * One styled run. A color or textSize of 0 means unset, and url is empty outside a url tag.
     */
    static public class RichTextItem {
        public int color;
        public int textSize;
        public boolean bold;
        public String text;
        public String url;
        /**
         * 类型，0text，1image，2bookid
         */
        public int type;

        @Override
        public String toString() {
            return "RichTextItem{" +
                    "color=" + color +
                    ", textSize=" + textSize +
                    ", isBold=" + bold +
                    ", text='" + text + '\'' +
                    ", url='" + url + '\'' +
                    ", type=" + type +
                    '}';
        }
    }

    private static RichTextItem createItem(String text, int color, int textSize, int type, boolean bold, String url) {
        RichTextItem item = new RichTextItem();
        item.color = color;
        item.textSize = textSize;
        item.text = text;
        item.bold = bold;
        item.url = url;
        item.type = type;
        return item;
    }

    /**
     * Closing tags are tested first because '/color' also contains 'color'. Matching is by
     * substring except for b and /b, which must match exactly, so bookid is not taken for b, and
     * color, size and url, which must start with their name and '=' to carry a value.
     * Codes: 1-3 open color, size and b; 4-6 close them; 7/8 img; 9/10 url; 11/12 bookid; -1
     * unknown.
     */
    private static int getTagType(String tag) {
        if (tag.contains("/color")) {
            return 4;
        } else if (tag.contains("/size")) {
            return 5;
        } else if (tag.contains("/b") && tag.length() == 2) {
            return 6;
        } else if (tag.contains("/url")) {
            return 10;
        } else if (tag.contains("/img")) {
            return 8;
        } else if (tag.contains("/bookid")) {
            return 12;
        } else if (tag.startsWith("color=")) {
            return 1;
        } else if (tag.startsWith("size=")) {
            return 2;
        } else if (tag.contains("b") && tag.length() == 1) {
            return 3;
        } else if (tag.startsWith("url=")) {
            return 9;
        } else if (tag.contains("img")) {
            return 7;
        } else if (tag.contains("bookid")) {
            return 11;
        }
        return -1;
    }

    /**
     * Example: 'a[b]c[/b]' gives 'a' unbolded, then 'c' bold. tagStack records only open '['
     * characters, while stack holds pending text plus each '[' and its tag characters, so an
     * unrecognised tag can be put back as literal text.
     */
    public static List<RichTextItem> parseRichText(String richText) {
        char[] chars = richText.toCharArray();
        CharStack stack = new CharStack();
        CharStack tagStack = new CharStack();

        ArrayList<RichTextItem> items = new ArrayList<RichTextItem>();

        String url = "";
        int type = 0, color = 0, textSize = 0;
        boolean bold = false;
        String tag;
        for (char c : chars) {
            if (c == '[') {
                tagStack.push(c);
                stack.push(c);
            } else if (c == ']') {
                // A ']' with no open '[' is ordinary text.
                if (tagStack.peek() == '[') {
                    StringBuilder sb = new StringBuilder();
                    // Pops back to the latest '[', which stays on stack; insert(0) restores the
                    // order, so '[size=14' yields 'size=14'.
                    while (!stack.isEmpty() && stack.peek() != '[') {
                        sb.insert(0, stack.pop());
                    }
                    tag = sb.toString();
                    // stack can lack a '[' when an earlier tag already flushed it into an item. In
                    // '[x[b]y]' the outer '[' goes out in the item '[x', and the final ']' leaves
                    // 'y]' as text.
                    int tagType = stack.isEmpty() ? -1 : getTagType(tag);
                    switch (tagType) {
                        case -1: {
                            // 未知标签按原文保留
                            stack.append(sb.toString());
                            // The '[' is still on stack, so the tag reappears as '[tag]'.
                            stack.push(c);
                        }
                        break;
                        case 1: {
                            // Only one color at a time; a nested color tag stays in the text.
                            // Because 0 means no color, a parsed color value of 0 also counts as
                            // none.
                            if (color == 0) {
                                // Drops this tag's '[' so it isn't flushed as text.
                                stack.pop();
                                // 将之前保存的所有字符串以新的格式保存起来
                                if (stack.length() > 0) {
                                    RichTextItem item = createItem(stack.toString(), color, textSize, type, bold, url);
                                    items.add(item);
                                    stack.clear();
                                }
                                // 'color=#FF0000' gives '#FF0000'; an empty or invalid value
                                // gives no color.
                                try {
                                    color = Color.parseColor(sb.substring(6));
                                } catch (RuntimeException e) {
                                    color = 0;
                                }
                                // Opening a style tag also resets the run type to text.
                                type = 0;
                            } else {
                                stack.append(sb.toString());
                                stack.push(c);
                            }
                        }
                        break;
                        case 2: {
                            // Same one-level rule as color, with any size <= 0 meaning unset.
                            if (textSize <= 0) {
                                stack.pop();
                                // 将之前保存的所有字符串以新的格式保存起来
                                if (stack.length() > 0) {
                                    RichTextItem item = createItem(stack.toString(), color, textSize, type, bold, url);
                                    items.add(item);
                                    stack.clear();
                                }
                                // Drops 'size=' and a trailing unit: 'size=14px' gives 14,
                                // and 'size=12.5px' gives 12.
                                try {
                                    textSize = (int) Double.parseDouble(sb.substring(5).replaceAll("[^0-9.]+$", ""));
                                } catch (RuntimeException e) {
                                    textSize = 0;
                                }
                                type = 0;
                            } else {
                                stack.append(sb.toString());
                                stack.push(c);
                            }
                        }
                        break;
                        case 3: {
                            if (!bold) {
                                stack.pop();
                                // 将之前保存的所有字符串以新的格式保存起来
                                if (stack.length() > 0) {
                                    RichTextItem item = createItem(stack.toString(), color, textSize, type, bold, url);
                                    items.add(item);
                                    stack.clear();
                                }
                                type = 0;
                                // The text flushed above keeps the old bold value; only later text
                                // is bold.
                                bold = true;
                            } else {
                                stack.append(sb.toString());
                                stack.push(c);
                            }
                        }
                        break;
                        case 4: {
                            // Closing tags are accepted even when nothing is open: the pending
                            // text is flushed and the style reset, with no check that the tag
                            // matches.
                            stack.pop();
                            // 将之前保存的所有字符串以新的格式保存起来
                            if (stack.length() > 0) {
                                RichTextItem item = createItem(stack.toString(), color, textSize, type, bold, url);
                                items.add(item);
                                stack.clear();
                            }
                            color = 0;
                        }
                        break;
                        case 5: {
                            stack.pop();
                            // 将之前保存的所有字符串以新的格式保存起来
                            if (stack.length() > 0) {
                                RichTextItem item = createItem(stack.toString(), color, textSize, type, bold, url);
                                items.add(item);
                                stack.clear();
                            }
                            // Resetting to 0 lets a later size tag open again.
                            textSize = 0;
                        }
                        break;
                        case 6: {
                            stack.pop();
                            // 将之前保存的所有字符串以新的格式保存起来
                            if (stack.length() > 0) {
                                RichTextItem item = createItem(stack.toString(), color, textSize, type, bold, url);
                                items.add(item);
                                stack.clear();
                            }
                            bold = false;
                        }
                        break;
                        case 7: {
                            stack.pop();
                            // 将之前保存的所有字符串以新的格式保存起来
                            if (stack.length() > 0) {
                                RichTextItem item = createItem(stack.toString(), color, textSize, type, bold, url);
                                items.add(item);
                                stack.clear();
                            }
                            // Text up to the closing img tag is emitted with type 1.
                            type = 1;
                        }
                        break;
                        case 8: {
                            stack.pop();
                            // 将之前保存的所有字符串以新的格式保存起来
                            if (stack.length() > 0) {
                                RichTextItem item = createItem(stack.toString(), color, textSize, type, bold, url);
                                items.add(item);
                                stack.clear();
                            }
                            type = 0;
                        }
                        break;
                        case 9: {
                            // Only one url at a time; an empty url means none is open.
                            if (TextUtils.isEmpty(url)) {
                                stack.pop();
                                // 将之前保存的所有字符串以新的格式保存起来
                                if (stack.length() > 0) {
                                    RichTextItem item = createItem(stack.toString(), color, textSize, type, bold, url);
                                    items.add(item);
                                    stack.clear();
                                }
                                // 'url=abc' gives 'abc'; 'url=' gives an empty url, which leaves
                                // none open, so a later url tag is still accepted.
                                url = sb.substring(4);
                                type = 0;
                            } else {
                                stack.append(sb.toString());
                                stack.push(c);
                            }
                        }
                        break;
                        case 10: {
                            stack.pop();
                            // 将之前保存的所有字符串以新的格式保存起来
                            if (stack.length() > 0) {
                                RichTextItem item = createItem(stack.toString(), color, textSize, type, bold, url);
                                items.add(item);
                                stack.clear();
                            }
                            url = "";
                        }
                        break;
                        case 11: {
                            stack.pop();
                            // 将之前保存的所有字符串以新的格式保存起来
                            if (stack.length() > 0) {
                                RichTextItem item = createItem(stack.toString(), color, textSize, type, bold, url);
                                items.add(item);
                                stack.clear();
                            }
                            // Text up to the closing bookid tag is emitted with type 2.
                            type = 2;
                        }
                        break;
                        case 12: {
                            stack.pop();
                            // 将之前保存的所有字符串以新的格式保存起来
                            if (stack.length() > 0) {
                                RichTextItem item = createItem(stack.toString(), color, textSize, type, bold, url);
                                items.add(item);
                                stack.clear();
                            }
                            type = 0;
                        }
                        break;
                        default:
                            break;
                    }
                    // Every ']' that matched an open '[' removes it here, whether the tag was
                    // known or not.
                    tagStack.pop();
                } else {
                    stack.push(c);
                }
            } else {
                stack.push(c);
            }
        }

        // Trailing text is flushed with whatever style is still open; unclosed tags need no
        // closing.
        if (stack.length() > 0) {
            RichTextItem item = createItem(stack.toString(), color, textSize, type, bold, url);
            items.add(item);
            stack.clear();
        }

        return items;
    }
}
