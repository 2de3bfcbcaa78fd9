/*
 * Turns CSS text into a flat list of rules, one per comma-separated selector, each with a
 * specificity score and a running order number, and maps declarations onto ZLTextStyleEntry
 * features. A style sheet file is read whole as UTF-8 and parsed once per path into a static cache
 * shared by all instances. Each instance then copies the cached rules into its own list with fresh
 * order numbers, so order follows the sequence in which sheets and style texts were added.
 * Declarations stay plain string maps until apply turns the supported properties into lengths,
 * flags, colours and borders.
 */
package format.epub.common.formats.css;

import format.epub.common.filesystem.ZLFile;
import format.epub.common.text.model.ZLTextStyleEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads CSS style sheets into rules (selector and declarations) and turns declarations into the
 * features of a style entry. Parsed files are kept by path, since the files of a book share them.
 */
public class StyleSheetParserWithCache {

    /** One selector of a rule with its declarations; order is its place in the sheets. */
    public static final class Rule {
        public final String selector;
        public final Map<String, String> declarations;
        public final int specificity;
        public final int order;

        Rule(String selector, Map<String, String> declarations, int order) {
            this.selector = selector;
            this.declarations = declarations;
            this.order = order;
            int s = 0;
            // The selector is cut at combinators and whitespace, and each piece is scored on its
            // own. For example, "div.note > p#first" splits into "div.note" (10 for '.', plus 1
            // for the leading letter, giving 11) and "p#first" (100 plus 1, giving 101), for a
            // total of 112.
            for (String part : selector.split("[\\s>+~]+")) {
                for (int i = 0; i < part.length(); i++) {
                    char c = part.charAt(i);
                    s += c == '#' ? 100 : (c == '.' || c == '[' || c == ':') ? 10 : 0;
                }
                // Only a piece starting with a letter counts as a type selector, so "*" or a piece
                // starting with '.' or '#' adds nothing here.
                if (part.length() > 0 && Character.isLetter(part.charAt(0))) {
                    s += 1;
                }
            }
            specificity = s;
        }
    }

    /**
     * Shared by every instance, keyed by ZLFile path and guarded by locking the map itself;
     * entries stay until clearCache.
     */
    private static final Map<String, List<Rule>> CACHE = new HashMap<>();

    /**
     * Each Rule's order equals its index in this list, whether it came from parseFile or parse.
     */
    private final List<Rule> rules = new ArrayList<>();

    public List<Rule> getRules() {
        return rules;
    }

    /** Adds the rules of a style sheet file (read once per path). */
    public void parseFile(ZLFile file) {
        if (file == null) {
            return;
        }
        // The lock is held only for this lookup and for the later put, not while the file is read
        // and parsed.
        List<Rule> parsed;
        synchronized (CACHE) {
            parsed = CACHE.get(file.getPath());
        }
        if (parsed == null) {
            parsed = new ArrayList<>();
            try (InputStream stream = file.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = stream.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // Rules in the cached list are numbered from 0; an @charset rule is skipped like
                // any other at-rule ending in ';'.
                parseInto(out.toString("UTF-8"), parsed, 0);
            } catch (IOException e) {
                // an unreadable sheet adds no rules
            }
            // A sheet that failed to read is cached as an empty list too, so it isn't read again.
            synchronized (CACHE) {
                CACHE.put(file.getPath(), parsed);
            }
        }
        // The Rule objects are copied so that order can be renumbered by this instance's list
        // size; the declarations map stays shared with the cache.
        for (Rule rule : parsed) {
            rules.add(new Rule(rule.selector, rule.declarations, rules.size()));
        }
    }

    /** Adds the rules of a style sheet text (a &lt;style&gt; element). */
    public void parse(String css) {
        // Inline style text isn't cached; its rules are appended with order equal to their index
        // in this list.
        parseInto(css, rules, 0);
    }

    public static void clearCache() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }

    private static void parseInto(String css, List<Rule> out, int order) {
        // Comments are removed first, non-greedily and across lines, so braces or semicolons
        // inside them can't split rules.
        css = css.replaceAll("(?s)/\\*.*?\\*/", "");
        int pos = 0;
        while (pos < css.length()) {
            // Each pass takes the text up to the next '{' as selectors and the text up to the
            // following '}' as the block; text after the last '{' is ignored.
            int open = css.indexOf('{', pos);
            if (open < 0) {
                break;
            }
            String selectors = css.substring(pos, open).trim();
            int close = css.indexOf('}', open);
            if (close < 0) {
                // A final block that is never closed runs to the end of the text.
                close = css.length();
            }
            if (selectors.startsWith("@")) {
                // @media and similar blocks: read the rules inside, skip @font-face/@page bodies
                if (selectors.startsWith("@media")) {
                    // Braces are counted to find the end of the media block. For "@media screen {
                    // p { color: red } }", depth goes from 1 to 2 at p's '{', back to 1, and to 0
                    // at the last '}'. end stops just past that brace, so the inner text excludes
                    // it and is parsed recursively into the same list.
                    int depth = 1;
                    int end = open + 1;
                    while (end < css.length() && depth > 0) {
                        char c = css.charAt(end);
                        depth += c == '{' ? 1 : c == '}' ? -1 : 0;
                        end++;
                    }
                    // Math.max covers a '{' that is the very last character, where end - 1 would
                    // fall before open + 1.
                    parseInto(css.substring(open + 1, Math.max(open + 1, end - 1)), out, order);
                    pos = end;
                    continue;
                }
                // An at-rule that ends in ';' before the next '{', such as "@import url(a.css); p
                // { }", is skipped up to the semicolon, so the next pass reads "p" as the
                // selector.
                int semi = css.indexOf(';', pos);
                if (semi >= 0 && semi < open) {
                    pos = semi + 1;
                    continue;
                }
                // A block at-rule is dropped up to the first closing brace after its opening one.
                pos = close + 1;
                continue;
            }
            // One declarations map is built per block and shared by every selector of a group, so
            // "h1, h2 { }" yields two Rules over the same map.
            Map<String, String> declarations = parseDeclarations(css.substring(open + 1, close));
            for (String selector : selectors.split(",")) {
                // Whitespace runs inside a selector collapse to one space, so "div\n  p" and "div
                // p" are stored alike.
                selector = selector.trim().replaceAll("\\s+", " ");
                if (selector.length() > 0) {
                    out.add(new Rule(selector, declarations, order + out.size()));
                }
            }
            pos = close + 1;
        }
    }

    /** "a: b; c: d" as a map of lower-case property names to values (without !important). */
    public static Map<String, String> parseDeclarations(String text) {
        // The LinkedHashMap keeps declarations in written order; a repeated property keeps its
        // first position but takes the last value.
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null) {
            return map;
        }
        for (String declaration : text.split(";")) {
            int colon = declaration.indexOf(':');
            // A colon index of 0 or below drops pieces without a colon and pieces starting with
            // one; for "color: red; ;margin" only color survives.
            if (colon <= 0) {
                continue;
            }
            String name = declaration.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            // Only the first ':' separates name from value, so a value that itself contains ':'
            // stays whole.
            String value = declaration.substring(colon + 1).replace("!important", "").trim();
            // Empty names and empty values are left out, as in "color:" or "color: !important".
            if (name.length() > 0 && value.length() > 0) {
                map.put(name, value);
            }
        }
        return map;
    }

    /** A CSS length as size and unit (em and ex in hundredths); null when it isn't one. */
    public static ZLTextStyleEntry.Length parseLength(String value) {
        // Trailing letters or '%' form the unit. "1.5em" gives 150 EM_100, "12" gives 12 pixels,
        // and "50%" gives 50 PERCENT. "auto" loses all its letters, parseFloat("") throws, and
        // null is returned. "rem" is treated like em. Sizes are narrowed to short, so they keep
        // their value only within ±32767, which after the ×100 is about ±327 em or ex.
        value = value.trim().toLowerCase(Locale.ROOT);
        String number = value.replaceAll("[a-z%]+$", "");
        String unit = value.substring(number.length());
        float size;
        try {
            size = Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return null;
        }
        switch (unit) {
            case "":
            case "px":
                return new ZLTextStyleEntry.Length((short) Math.round(size), ZLTextStyleEntry.SizeUnit.PIXEL);
            case "pt":
                return new ZLTextStyleEntry.Length((short) Math.round(size), ZLTextStyleEntry.SizeUnit.POINT);
            case "em":
            case "rem":
                return new ZLTextStyleEntry.Length((short) Math.round(size * 100), ZLTextStyleEntry.SizeUnit.EM_100);
            case "ex":
                return new ZLTextStyleEntry.Length((short) Math.round(size * 100), ZLTextStyleEntry.SizeUnit.EX_100);
            case "%":
                return new ZLTextStyleEntry.Length((short) Math.round(size), ZLTextStyleEntry.SizeUnit.PERCENT);
            default:
                return null;
        }
    }

    /**
     * A null value or an unparsable length leaves the feature unset, so a bad value doesn't clear
     * an earlier one.
     */
    private static void length(ZLTextStyleEntry entry, int featureId, String value) {
        if (value == null) {
            return;
        }
        ZLTextStyleEntry.Length length = parseLength(value);
        if (length != null) {
            entry.setLength(featureId, length.size, length.unit);
        }
    }

    /**
     * Expands the CSS box shorthand into top, right, bottom and left. For example, "1em 2em 3em"
     * becomes 1em, 2em, 3em, 2em. Values past the fourth are ignored. An empty value splits into
     * one empty string, which parseLength later rejects.
     */
    private static String[] box(String value) {
        String[] v = value.trim().split("\\s+");
        switch (v.length) {
            case 1:
                return new String[]{v[0], v[0], v[0], v[0]};
            case 2:
                return new String[]{v[0], v[1], v[0], v[1]};
            case 3:
                return new String[]{v[0], v[1], v[2], v[1]};
            default:
                return new String[]{v[0], v[1], v[2], v[3]};
        }
    }

    /**
     * Each token is classified on its own: a length sets the width, a style keyword sets the style
     * number, "none" is ignored, and anything else is taken as the colour. For "1px solid #ccc"
     * this gives width 1 PIXEL, style 1 and colour "#ccc". A later token of the same kind replaces
     * an earlier one.
     */
    private static void border(ZLTextStyleEntry entry, int side, String value) {
        StyleSheetTable.Border border = new StyleSheetTable.Border();
        for (String part : value.trim().split("\\s+")) {
            ZLTextStyleEntry.Length length = parseLength(part);
            if (length != null) {
                border.width = length.size;
                border.widthUnit = length.unit;
            } else if (part.equals("solid")) {
                border.style = 1;
            } else if (part.equals("dashed")) {
                border.style = 2;
            } else if (part.equals("dotted")) {
                border.style = 3;
            } else if (part.equals("double")) {
                border.style = 4;
            } else if (!part.equals("none")) {
                border.color = part;
            }
        }
        entry.setBorder(side, border);
    }

    /**
     * Sets the entry's features from declarations: lengths 0 margin-bottom, 1 margin-right,
     * 2 margin-top, 3 margin-left, 4 and 9 font-size (the drawn size and the em base), 5..8 padding
     * top/left/bottom/right, text-indent apart,
     * 11 width; 12 text-align, 13 font-family, 14 bold/italic/underline/line-through, 15 color,
     * 16 smaller/larger, 18..21 borders top/right/bottom/left, 22 background colour, 23 line-height
     * (percent), 24 background image, 26 display (1 block, 2 none).
     */
    public static void apply(ZLTextStyleEntry entry, Map<String, String> declarations) {
        // Declarations are applied in the map's iteration order, so when two properties touch the
        // same feature, such as margin and margin-top, the later one in the block wins.
        for (Map.Entry<String, String> d : declarations.entrySet()) {
            String name = d.getKey();
            String value = d.getValue().trim();
            // value keeps its case for colours and font names; lower is used only to match
            // keywords.
            String lower = value.toLowerCase(Locale.ROOT);
            switch (name) {
                case "margin": {
                    // box returns top, right, bottom, left, and each side is routed to its feature
                    // number.
                    String[] b = box(value);
                    length(entry, 2, b[0]);
                    length(entry, 1, b[1]);
                    length(entry, 0, b[2]);
                    length(entry, 3, b[3]);
                    break;
                }
                case "margin-top":
                    length(entry, 2, value);
                    break;
                case "margin-right":
                    length(entry, 1, value);
                    break;
                case "margin-bottom":
                    length(entry, 0, value);
                    break;
                case "margin-left":
                    length(entry, 3, value);
                    break;
                case "text-indent": {
                    ZLTextStyleEntry.Length length = parseLength(value);
                    if (length != null) {
                        entry.setFirstLineIndent(length);
                    }
                    break;
                }
                case "padding": {
                    String[] b = box(value);
                    length(entry, 5, b[0]);
                    length(entry, 8, b[1]);
                    length(entry, 7, b[2]);
                    length(entry, 6, b[3]);
                    break;
                }
                case "padding-top":
                    length(entry, 5, value);
                    break;
                case "padding-left":
                    length(entry, 6, value);
                    break;
                case "padding-bottom":
                    length(entry, 7, value);
                    break;
                case "padding-right":
                    length(entry, 8, value);
                    break;
                case "font-size":
                    // Keyword sizes become a one-step change: 0 shrinks and 1 grows. Other
                    // keywords such as "medium" reach length(), where parseLength returns null, so
                    // nothing is set.
                    if (lower.equals("smaller") || lower.equals("small") || lower.equals("x-small")) {
                        entry.setFontSizeChange((byte) 0);
                    } else if (lower.equals("larger") || lower.equals("large") || lower.equals("x-large")) {
                        entry.setFontSizeChange((byte) 1);
                    } else {
                        // The same parsed length is written to both size features.
                        length(entry, 4, value);
                        length(entry, 9, value);
                    }
                    break;
                case "width":
                    length(entry, 11, value);
                    break;
                case "height": {
                    ZLTextStyleEntry.Length length = parseLength(value);
                    if (length != null) {
                        entry.setHeightValue(length);
                    }
                    break;
                }
                case "text-align":
                    // Any other value, such as "inherit", stores 0.
                    entry.setAlignmentType((byte) (lower.equals("left") || lower.equals("start") ? 1
                            : lower.equals("right") || lower.equals("end") ? 2
                            : lower.equals("center") ? 3 : lower.equals("justify") ? 4 : 0));
                    break;
                case "font-family":
                    // Quotes are removed and only the first family is kept, so "'Georgia', serif"
                    // becomes Georgia.
                    entry.setFontFamily(value.replace("\"", "").replace("'", "").split(",")[0].trim());
                    break;
                case "font-weight":
                    // Numeric weights of 600 and above count as bold, so "700" sets the flag while
                    // "500" or "normal" clears it; the digit check runs before parseInt.
                    entry.setFontModifier(ZLTextStyleEntry.FontModifier.FONT_MODIFIER_BOLD,
                            lower.equals("bold") || lower.equals("bolder") || (lower.matches("\\d+") && Integer.parseInt(lower) >= 600));
                    break;
                case "font-style":
                    entry.setFontModifier(ZLTextStyleEntry.FontModifier.FONT_MODIFIER_ITALIC,
                            lower.equals("italic") || lower.equals("oblique"));
                    break;
                case "text-decoration":
                case "text-decoration-line":
                    // Both flags are written on every declaration, so "underline" alone also
                    // clears line-through.
                    entry.setFontModifier(ZLTextStyleEntry.FontModifier.FONT_MODIFIER_UNDERLINED, lower.contains("underline"));
                    entry.setFontModifier(ZLTextStyleEntry.FontModifier.FONT_MODIFIER_STRIKEDTHROUGH, lower.contains("line-through"));
                    break;
                case "color":
                    entry.setColor(value);
                    break;
                case "background-color":
                    entry.setBackgroundColor(value);
                    break;
                case "background":
                    // Without an image, the first token of the shorthand is taken as the colour,
                    // so "#fff no-repeat" sets "#fff"; with url() nothing is set.
                    if (!lower.contains("url(")) {
                        entry.setBackgroundColor(value.split("\\s+")[0]);
                    }
                    break;
                case "line-height": {
                    ZLTextStyleEntry.Length length = parseLength(value);
                    if (length != null) {
                        // Percent is kept as is, and em is already in hundredths, so "1.5em" gives
                        // 150. A unitless number is rescaled from the text, so "1.2" gives 120.
                        // "20px" fails the digits check and gives 0, which sets nothing. Only 1 to
                        // 255 is stored, the range of an unsigned byte.
                        int percent = length.unit == ZLTextStyleEntry.SizeUnit.PERCENT ? length.size
                                : length.unit == ZLTextStyleEntry.SizeUnit.EM_100 ? length.size
                                : length.unit == ZLTextStyleEntry.SizeUnit.PIXEL && lower.matches("[0-9.]+") ? Math.round(Float.parseFloat(lower) * 100) : 0;
                        if (percent > 0 && percent < 256) {
                            entry.setLineHeight((byte) percent);
                        }
                    }
                    break;
                }
                case "display":
                    // "none" gives 2 and "inline" gives 0; every other value, such as block or
                    // inline-block, gives 1.
                    entry.setDisplay((byte) (lower.equals("none") ? 2 : lower.equals("inline") ? 0 : 1));
                    break;
                case "float":
                    // Values other than left and right, such as "none", store 0.
                    entry.setFloatType((byte) (lower.equals("left") ? 1 : lower.equals("right") ? 2 : 0));
                    break;
                case "clear":
                    // Values other than left, right and both store 0.
                    entry.setClear((byte) (lower.equals("left") ? 1 : lower.equals("right") ? 2 : lower.equals("both") ? 3 : 0));
                    break;
                case "border": {
                    // Every feature id from BORDER_TOP to BORDER_LEFT inclusive gets its own
                    // Border object, parsed from the same value.
                    for (int side = ZLTextStyleEntry.Feature.BORDER_TOP; side <= ZLTextStyleEntry.Feature.BORDER_LEFT; side++) {
                        border(entry, side, value);
                    }
                    break;
                }
                case "border-top":
                    border(entry, ZLTextStyleEntry.Feature.BORDER_TOP, value);
                    break;
                case "border-right":
                    border(entry, ZLTextStyleEntry.Feature.BORDER_RIGHT, value);
                    break;
                case "border-bottom":
                    border(entry, ZLTextStyleEntry.Feature.BORDER_BOTTOM, value);
                    break;
                case "border-left":
                    border(entry, ZLTextStyleEntry.Feature.BORDER_LEFT, value);
                    break;
                // Properties not listed here are ignored.
                default:
                    break;
            }
        }
    }
}
