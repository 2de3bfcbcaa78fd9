/*
 * Finds emoticon codes by scanning text one character at a time: at each '[' emoticonAt looks up
 * the bracketed run in a lookup table built once from SystemEmoticonInfo's list, keyed by each
 * code's text. Every operation here (drawing, counting, filtering, shortening, deleting) shares
 * that lookup and then skips the rest of a matched code, so codes never overlap. parseEmotion does
 * the drawing, and its many overloads and aliases only fill in defaults. insertEmoticon uses the
 * same lookup so that editing an input keeps codes whole.
 */
package com.qq.reader.common.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Emoticon codes in text: drawing them as images at the text's size, counting and removing them,
 * and inserting them into an input. The codes are those of {@link SystemEmoticonInfo}.
 */
public class EmoUtils {

    private static Map<String, EmoticonInfo> table;

    /**
     * Built on first use and then reused, so later changes to the emoticon list are not seen. If
     * two entries share the same text, the later one wins. The method is synchronized so that
     * concurrent first calls cannot race on the field.
     */
    private static synchronized Map<String, EmoticonInfo> table() {
        if (table == null) {
            Map<String, EmoticonInfo> t = new HashMap<>();
            for (EmoticonInfo info : SystemEmoticonInfo.getEmoticonList()) {
                t.put(info.text, info);
            }
            table = t;
        }
        return table;
    }

    /** The emoticon whose code starts at i, or null. */
    private static EmoticonInfo emoticonAt(CharSequence s, int i) {
        if (s.charAt(i) != '[') {
            return null;
        }
        // The lookup uses the first ']' after i. At "[a[b]" it tries "[a[b]" at i=0, which is no
        // key, and finds "[b]" at i=2.
        int end = TextUtils.indexOf(s, ']', i);
        // A ']' more than 16 characters after the '[' rejects the match, so a long bracketed
        // phrase costs no lookup.
        if (end < 0 || end - i > 16) {
            return null;
        }
        return table().get(s.subSequence(i, end + 1).toString());
    }

    // ---------------------------------------------------------------- drawing

    /**
     * The text with each emoticon code drawn as its image, sized to textSize times scale;
     * align is an ImageSpan alignment (0 bottom, 1 baseline, other values bottom), alpha 0..255.
     */
    public static CharSequence parseEmotion(Context context, CharSequence text, float textSize, float scale, int align, int alpha) {
        // Null becomes "" and other empty text comes back as it was. Callers therefore never get
        // null back.
        if (TextUtils.isEmpty(text)) {
            return text == null ? "" : text;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        // Without a context no drawable can be loaded, so the text comes back as a builder with no
        // new spans.
        if (table().isEmpty() || context == null) {
            return sb;
        }
        // A scale of zero or less counts as 1. For example, textSize 42 and scale 0.5 give
        // 21-pixel square images.
        int size = Math.round(textSize * (scale <= 0 ? 1f : scale));
        for (int i = 0; i < sb.length(); i++) {
            EmoticonInfo info = emoticonAt(sb, i);
            if (info == null) {
                continue;
            }
            // mutate() gives this span its own drawable state, so the bounds and alpha set next do
            // not change other users of the same resource.
            Drawable d = context.getResources().getDrawable(info.resId, context.getTheme()).mutate();
            d.setBounds(0, 0, size, size);
            d.setAlpha(alpha);
            int end = i + info.text.length();
            sb.setSpan(new ImageSpan(d, align == 1 ? ImageSpan.ALIGN_BASELINE : ImageSpan.ALIGN_BOTTOM), i, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Together with the loop's i++, this moves the scan to the first character after the
            // code.
            i = end - 1;
        }
        return sb;
    }

    /**
     * These overloads and the aliases below only call the full method, filling in scale 1, align 0
     * (bottom) and alpha 255 where they are not given.
     */
    public static CharSequence parseEmotion(Context context, CharSequence text, float textSize, float scale, int align) {
        return parseEmotion(context, text, textSize, scale, align, 255);
    }

    public static CharSequence parseEmotion(Context context, CharSequence text, float textSize) {
        return parseEmotion(context, text, textSize, 1f, 0, 255);
    }

    public static CharSequence parseEmotion(Context context, CharSequence text, float textSize, int align) {
        return parseEmotion(context, text, textSize, 1f, align, 255);
    }

    public static CharSequence parseEmo(Context context, CharSequence text, float textSize) {
        return parseEmotion(context, text, textSize);
    }

    public static CharSequence parseEmo(Context context, CharSequence text, float textSize, float scale, int align) {
        return parseEmotion(context, text, textSize, scale, align);
    }

    public static CharSequence parseEmoString(Context context, CharSequence text, float textSize) {
        return parseEmotion(context, text, textSize);
    }

    public static CharSequence parseEmotions(Context context, CharSequence text, float textSize) {
        return parseEmotion(context, text, textSize);
    }

    public static CharSequence parseEmoticons(Context context, CharSequence text, float textSize) {
        return parseEmotion(context, text, textSize);
    }

    public static CharSequence parseEmoticons(Context context, CharSequence text, float textSize, int align) {
        return parseEmotion(context, text, textSize, align);
    }

    public static CharSequence parseEmoticon(Context context, CharSequence text, float textSize, int align) {
        return parseEmotion(context, text, textSize, align);
    }

    public static CharSequence parseEmoText(Context context, CharSequence text, float textSize, int align) {
        return parseEmotion(context, text, textSize, align);
    }

    public static CharSequence parseEmoText(Context context, CharSequence text, float textSize) {
        return parseEmotion(context, text, textSize);
    }

    public static CharSequence parseEmoText(Context context, CharSequence text, float textSize, float scale, int align) {
        return parseEmotion(context, text, textSize, scale, align);
    }

    /** Plain text with the emoticon codes taken out. */
    public static String parseEmoText(String text) {
        return filterEmotion(text);
    }

    public static CharSequence buildEmotionText(Context context, CharSequence text, float textSize, float scale, int align) {
        return parseEmotion(context, text, textSize, scale, align);
    }

    public static CharSequence getEmoSpannable(Context context, CharSequence text, float textSize, float scale, int align, int alpha) {
        return parseEmotion(context, text, textSize, scale, align, alpha);
    }

    public static CharSequence parseEmoHint(Context context, CharSequence text, float textSize, float scale, int align, int alpha) {
        return parseEmotion(context, text, textSize, scale, align, alpha);
    }

    public static CharSequence getEmoticonText(Context context, CharSequence text, float textSize) {
        return parseEmotion(context, text, textSize);
    }

    public static CharSequence f(Context context, CharSequence text, float textSize) {
        return parseEmotion(context, text, textSize);
    }

    // ---------------------------------------------------------------- counting

    /** The number of emoticon codes in the text. */
    public static int countEmoticons(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            EmoticonInfo info = emoticonAt(text, i);
            if (info != null) {
                n++;
                i += info.text.length() - 1;
            }
        }
        return n;
    }

    /** The text length with each emoticon code counted as weight characters (what the comment counters show). */
    public static int countEmoticons(CharSequence text, int weight) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // The non-code characters plus weight for each code. With weight 2 and "hi[ab]", where
        // "[ab]" is a code, this gives 2 + 2 = 4.
        return filterEmotion(text.toString()).length() + countEmoticons(text) * weight;
    }

    /** The text length with each emoticon counted as one character. */
    public static int getTextLength(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        return filterEmotion(text.toString()).length() + countEmoticons(text);
    }

    /** The text without its emoticon codes. */
    public static String filterEmotion(String text) {
        if (TextUtils.isEmpty(text)) {
            // Null becomes "" and other empty text comes back as it was.
            return text == null ? "" : text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            EmoticonInfo info = emoticonAt(text, i);
            if (info != null) {
                // The whole code is skipped and nothing is appended, so removal never leaves a
                // bracket behind.
                i += info.text.length() - 1;
            } else {
                sb.append(text.charAt(i));
            }
        }
        return sb.toString();
    }

    public static String removeEmoticons(String text) {
        return filterEmotion(text);
    }

    /** true when something but emoticons and white space is left. */
    public static boolean containsNonEmotion(String text) {
        // trim() also removes line breaks and other control characters, so text made only of codes
        // and line breaks counts as having no other text.
        return !TextUtils.isEmpty(text) && !filterEmotion(text).trim().isEmpty();
    }

    public static boolean containsNonEmoticonText(String text) {
        return containsNonEmotion(text);
    }

    public static boolean hasNonEmoticonText(String text) {
        return containsNonEmotion(text);
    }

    /** The text cut to maxLength emoticon-aware characters, with the suffix when cut; codes are not split. */
    public static String ellipsize(String text, int maxLength, String suffix) {
        // Text that already fits comes back as the same string with no suffix. The suffix only
        // appears when something is cut.
        if (text == null || getTextLength(text) <= maxLength) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int len = 0;
        // Each plain character and each whole code adds one to len. With maxLength 3 and
        // "ab[x]cd", where "[x]" is a code, the result is "ab[x]" plus the suffix.
        for (int i = 0; i < text.length() && len < maxLength; i++) {
            EmoticonInfo info = emoticonAt(text, i);
            if (info != null) {
                sb.append(info.text);
                i += info.text.length() - 1;
            } else {
                sb.append(text.charAt(i));
            }
            len++;
        }
        // The suffix is added after maxLength is reached and is not counted in it. A maxLength of
        // 0 or less gives the suffix alone.
        return sb.append(suffix == null ? "" : suffix).toString();
    }

    // ---------------------------------------------------------------- input

    /** Puts the emoticon at the cursor, or deletes one character or emoticon for the "delete" cell. */
    public static void insertEmoticon(Context context, EditText editText, EmoticonInfo info, boolean checkLength) {
        if (editText == null || info == null) {
            return;
        }
        Editable e = editText.getText();
        // getSelectionStart() is -1 when the input has no cursor, so the clamp makes the edit
        // happen at position 0. Clamping end as well keeps start ≤ end.
        int start = Math.max(0, editText.getSelectionStart());
        int end = Math.max(start, editText.getSelectionEnd());
        if ("delete".equals(info.action)) {
            // A selection is removed as a whole, whatever it contains.
            if (start != end) {
                e.delete(start, end);
                return;
            }
            if (start == 0) {
                return;
            }
            int from = start - 1;
            // If the character before the cursor closes a known code, the whole code from its '['
            // is removed. Otherwise, as for "a]", only one character goes.
            if (e.charAt(from) == ']') {
                int open = TextUtils.lastIndexOf(e, '[', from);
                if (open >= 0 && table().containsKey(e.subSequence(open, start).toString())) {
                    from = open;
                }
            }
            e.delete(from, start);
            return;
        }
        if (TextUtils.isEmpty(info.text)) {
            return;
        }
        // The code replaces the selection as plain text first, so what the input holds is always
        // the code string itself.
        e.replace(start, end, info.text);
        // Only the inserted range is parsed, at the input's own text size. Its ImageSpans are then
        // moved onto that range of the Editable, so the rest of the text is not scanned again.
        CharSequence parsed = parseEmotion(context, e.subSequence(start, start + info.text.length()), editText.getTextSize());
        if (parsed instanceof Spanned) {
            for (ImageSpan span : ((Spanned) parsed).getSpans(0, parsed.length(), ImageSpan.class)) {
                e.setSpan(span, start, start + info.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static void insertEmoticon(Context context, EditText editText, EmoticonInfo info) {
        insertEmoticon(context, editText, info, true);
    }

    static List<EmoticonInfo> all() {
        return SystemEmoticonInfo.getEmoticonList();
    }
}
