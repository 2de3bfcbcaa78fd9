/*
 * Turns one XHTML file of an EPUB into book-model calls by walking a pull parser's events and
 * keeping a stack of open elements. startElement records on each stack entry what it added:
 * paragraph, text control, style count, hidden flag or pre flag. endElement pops entries and
 * undoes exactly those marks, so the model's opens and closes stay paired even for unclosed tags.
 * Style sheets from link and style elements collect in one parser, and the stack also serves as
 * the ancestor chain for descendant selectors. The shared counters hiddenDepth and preDepth decide
 * whether text is dropped, kept line by line, or whitespace-collapsed.
 */
package format.epub.common.core.xhtml;

import android.content.Context;
import android.util.Xml;

import format.epub.common.bookmodel.BookReader;
import format.epub.common.bookmodel.XHtmlFileModel;
import format.epub.common.filesystem.ZLFile;
import format.epub.common.formats.css.StyleSheetParserWithCache;
import format.epub.common.formats.oeb.OEBPlugin;
import format.epub.common.image.ZLFileImage;
import format.epub.common.text.model.ZLTextStyleEntry;
import format.epub.common.text.model.entry.ZLTextCSSStyleEntry;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads one XHTML file of an EPUB into the book reader: block elements become paragraphs, inline
 * ones text kinds (controls), links hyperlinks, ids labels, images image entries, and the rules of
 * the file's style sheets (and style attributes) style entries that wrap the element's content.
 */
public class XHTMLReader {
    // text kinds (control bytes) of the model
    private static final byte REGULAR = 0;
    private static final byte PREFORMATTED = 9;
    private static final byte CITE = 12;
    private static final byte INTERNAL_HYPERLINK = 15;
    private static final byte EMPHASIS = 17;
    private static final byte STRONG = 18;
    private static final byte SUB = 19;
    private static final byte SUP = 20;
    private static final byte CODE = 21;
    private static final byte STRIKETHROUGH = 22;
    /**
     * Heading kinds are consecutive from H1, since controlOf adds the heading digit to it; h6
     * therefore gives 36.
     */
    private static final byte H1 = 31;
    private static final byte EXTERNAL_HYPERLINK = 37;

    /**
     * Read as pairs of entity name and replacement text, two entries per step in readFile, so the
     * length must stay even.
     */
    private static final String[] ENTITIES = {
            "nbsp", "\u00a0", "copy", "\u00a9", "reg", "\u00ae", "mdash", "\u2014", "ndash", "\u2013",
            "hellip", "\u2026", "lsquo", "\u2018", "rsquo", "\u2019", "ldquo", "\u201c", "rdquo", "\u201d",
            "middot", "\u00b7", "bull", "\u2022", "laquo", "\u00ab", "raquo", "\u00bb", "times", "\u00d7",
            "ensp", "\u2002", "emsp", "\u2003", "thinsp", "\u2009", "shy", "\u00ad", "deg", "\u00b0",
            "trade", "\u2122", "para", "\u00b6", "sect", "\u00a7", "iexcl", "\u00a1", "iquest", "\u00bf"};

    /** What an open element did, so its end can undo it. */
    private static final class Open {
        final String tag;
        /**
         * -1 means the element opened no control; otherwise it holds the kind that endElement must
         * close.
         */
        byte control = -1;
        boolean paragraph;
        boolean hyperlink;
        /**
         * The number of style entries pushed for this element; each one gets one addStyleClose at
         * its end.
         */
        int styles;
        /**
         * Set for skipped elements; their end only lowers hiddenDepth, because nothing went into
         * the model for them.
         */
        boolean hidden;
        boolean pre;
        /**
         * Filled by styleEntries, which runs only inside body; matches reads it when this element
         * is an ancestor, and null makes any class compound fail.
         */
        String[] classes;
        String id;

        Open(String tag) {
            this.tag = tag;
        }
    }

    private final Context context;
    private final BookReader modelReader;
    /**
     * Maps a resolved document path to the number that internal links carry instead of the path;
     * may be null.
     */
    private final Map<String, Integer> fileNumbers;
    private final StyleSheetParserWithCache styleSheet = new StyleSheetParserWithCache();
    /**
     * Open elements, outermost first; the last entry is the current element.
     */
    private final List<Open> stack = new ArrayList<>();
    private String fileDir = "";
    private String fileName = "";
    /**
     * Put in front of an anchor id when a link points inside this same file.
     */
    private String referencePrefix = "";
    private ZLFile file;
    /**
     * How many skipped elements are open; while it is above zero, start tags and text are ignored,
     * except that link still loads its sheet and style text is still parsed.
     */
    private int hiddenDepth;
    /**
     * The number of open pre elements; while it is above zero, text keeps its whitespace and each
     * newline starts a paragraph.
     */
    private int preDepth;
    private boolean inBody;
    /**
     * Whether the last character written was a space, or a paragraph just began, so the next run
     * of whitespace is dropped or becomes one space; it carries across text events and elements.
     */
    private boolean lastWasSpace = true;

    public XHTMLReader(Context context, BookReader modelReader, Map<String, Integer> fileNumbers) {
        this.context = context;
        this.modelReader = modelReader;
        this.fileNumbers = fileNumbers;
    }

    /** Reads the file; false when it can't be read or parsed at all. */
    public boolean readFile(ZLFile file, String referencePrefix) {
        this.file = file;
        this.referencePrefix = referencePrefix;
        // The model's own file name is preferred to the ZLFile's name; fileDir and basePath are
        // both derived from it.
        if (modelReader.bookModel instanceof XHtmlFileModel) {
            fileName = ((XHtmlFileModel) modelReader.bookModel).getFileName();
        } else {
            fileName = file.getName();
        }
        // The folder part with its trailing slash: 'OEBPS/Text/ch1.xhtml' gives 'OEBPS/Text/', and
        // a name without '/' gives '' because lastIndexOf returns -1.
        fileDir = fileName.substring(0, fileName.lastIndexOf('/') + 1);
        try (InputStream stream = file.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is off, so names keep prefixes like 'xhtml:p' and localName
            // strips them.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            try {
                parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            } catch (Exception ignored) {
                // not every parser knows relaxed mode
            }
            parser.setInput(stream, null);
            // Entities are defined after setInput, one pair per step; a failure for one name still
            // leaves the others defined.
            for (int i = 0; i < ENTITIES.length; i += 2) {
                try {
                    parser.defineEntityReplacementText(ENTITIES[i], ENTITIES[i + 1]);
                } catch (Exception ignored) {
                    // entities the parser knows already
                }
            }
            // Only start, end and text events (entity references included) drive the model; every
            // other event type is passed over.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    startElement(parser);
                } else if (event == XmlPullParser.END_TAG) {
                    endElement(localName(parser.getName()));
                } else if (event == XmlPullParser.TEXT || event == XmlPullParser.ENTITY_REF) {
                    characters(parser.getText());
                }
            }
            return true;
        } catch (Exception e) {
            // what was read before the error stays in the model
            return modelReader.bookModel.textModel != null && modelReader.bookModel.textModel.getParagraphCount() > 0;
        } finally {
            // Runs on success and failure alike: it closes the elements still open, top first, so
            // every control and style gets its close, then ends the last paragraph.
            while (!stack.isEmpty()) {
                endElement(stack.get(stack.size() - 1).tag);
            }
            modelReader.endParagraph();
        }
    }

    private static String localName(String name) {
        int i = name.indexOf(':');
        // Drops any prefix and lowercases, so 'xhtml:P' becomes 'p' and every tag check compares
        // lower-case local names.
        return (i >= 0 ? name.substring(i + 1) : name).toLowerCase(Locale.ROOT);
    }

    private static String attribute(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String n = parser.getAttributeName(i);
            // Also matches a prefixed name through its local part, so 'href' finds 'xlink:href';
            // the first match in attribute order wins.
            if (n.equalsIgnoreCase(name) || localName(n).equals(name)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * 'body' counts as a block here, but startElement excludes it from opening a paragraph.
     */
    private static boolean isBlock(String tag) {
        switch (tag) {
            case "p": case "div": case "h1": case "h2": case "h3": case "h4": case "h5": case "h6":
            case "li": case "blockquote": case "pre": case "section": case "article": case "aside":
            case "header": case "footer": case "dt": case "dd": case "tr": case "caption": case "figure":
            case "figcaption": case "center": case "address": case "table": case "ul": case "ol": case "dl":
            case "body": case "nav": case "hr":
                return true;
            default:
                return false;
        }
    }

    private static byte controlOf(String tag) {
        switch (tag) {
            case "b": case "strong":
                return STRONG;
            case "i": case "em": case "dfn": case "var":
                return EMPHASIS;
            case "cite":
                return CITE;
            case "sub":
                return SUB;
            case "sup":
                return SUP;
            case "code": case "tt": case "kbd": case "samp":
                return CODE;
            case "s": case "strike": case "del":
                return STRIKETHROUGH;
            case "h1": case "h2": case "h3": case "h4": case "h5": case "h6":
                // For 'h3' the digit minus '1' is 2, so the result is H1 + 2 = 33.
                return (byte) (H1 + tag.charAt(1) - '1');
            case "pre":
                return PREFORMATTED;
            default:
                return -1;
        }
    }

    /**
     * Begins a regular paragraph only when none is open, so text and marks always land in a
     * paragraph without splitting the current one.
     */
    private void ensureParagraph() {
        if (!modelReader.isParagraphOpen()) {
            modelReader.beginParagraph(REGULAR);
            lastWasSpace = true;
        }
    }

    private void startElement(XmlPullParser parser) {
        String tag = localName(parser.getName());
        Open open = new Open(tag);
        // Pushed before any early return, so endElement finds an entry for every start tag
        // whatever was skipped.
        stack.add(open);
        if (tag.equals("body")) {
            inBody = true;
        }
        // head, script, title and style, and anything opened inside skipped content, are marked
        // hidden and raise hiddenDepth.
        if (hiddenDepth > 0 || tag.equals("head") || tag.equals("script") || tag.equals("title") || tag.equals("style")) {
            open.hidden = true;
            hiddenDepth++;
            // style is undone at once: it stays visible so characters parses its text as a style
            // sheet, even inside head.
            if (tag.equals("style")) {
                hiddenDepth--;
                open.hidden = false;
            }
            if (tag.equals("head") || tag.equals("title") || tag.equals("script")) {
                return;
            }
            // Inside skipped content only link goes on, to load its sheet; a style nested in head
            // also returns here.
            if (hiddenDepth > 0 && !tag.equals("link")) {
                return;
            }
        }
        if (tag.equals("link")) {
            String rel = attribute(parser, "rel");
            String href = attribute(parser, "href");
            // A link without rel is taken as a style sheet; otherwise rel must contain
            // 'stylesheet' in any letter case.
            if (href != null && (rel == null || rel.toLowerCase(Locale.ROOT).contains("stylesheet"))) {
                // The href is resolved against this file's folder and prefixed with basePath, so
                // with an archive prefix createFileByPath opens the sheet as an entry of the same
                // archive.
                styleSheet.parseFile(ZLFile.fromPath(basePath() + OEBPlugin.resolve(fileDir, href)));
            }
            return;
        }
        // Content outside body adds nothing; this also covers elements that come after body
        // closes.
        if (!inBody) {
            return;
        }
        String id = attribute(parser, "id");
        // An a without an id falls back to its name attribute, so either form becomes a link
        // target.
        if (id == null && tag.equals("a")) {
            id = attribute(parser, "name");
        }
        // styleEntries also stores the classes and id on this element's stack entry, which later
        // selectors read when it is an ancestor.
        List<ZLTextStyleEntry> entries = styleEntries(parser, tag, id);
        for (ZLTextStyleEntry entry : entries) {
            // An element whose merged style has display set to 2 is skipped with all its content,
            // in the same way as head.
            if (entry.isFeatureSupported(ZLTextStyleEntry.Feature.DISPLAY) && entry.getDisplay() == 2) {
                open.hidden = true;
                hiddenDepth++;
                return;
            }
        }
        // A block ends whatever paragraph is open and begins its own, which its end tag closes;
        // body opens none.
        if (isBlock(tag) && !tag.equals("body")) {
            modelReader.endParagraph();
            modelReader.beginParagraph(REGULAR);
            lastWasSpace = true;
            open.paragraph = true;
        } else if (tag.equals("br")) {
            modelReader.endParagraph();
            modelReader.beginParagraph(REGULAR);
            lastWasSpace = true;
        }
        if (id != null) {
            modelReader.addLabel(id);
        }
        // Styles are added only when this element opened a paragraph or one is already open; each
        // is pushed at the current stack depth and counted for endElement.
        if (!entries.isEmpty() && (open.paragraph || modelReader.isParagraphOpen())) {
            ensureParagraph();
            for (ZLTextStyleEntry entry : entries) {
                modelReader.addStyle(entry, stack.size());
                open.styles++;
            }
        }
        byte control = controlOf(tag);
        // The opening mark is paired with a closing addControl in endElement through open.control.
        if (control >= 0) {
            ensureParagraph();
            modelReader.addControl(control, true);
            open.control = control;
        }
        if (tag.equals("pre")) {
            open.pre = true;
            preDepth++;
        }
        if (tag.equals("a")) {
            String href = attribute(parser, "href");
            if (href != null && href.length() > 0) {
                ensureParagraph();
                // A link is external when it holds '://' or starts with 'mailto:'; 'ch2.xhtml#n'
                // and '#n' are internal.
                boolean external = href.contains("://") || href.startsWith("mailto:");
                byte kind = external ? EXTERNAL_HYPERLINK : INTERNAL_HYPERLINK;
                // The target is set before the control opens, and internal targets go through
                // internalLink; open.control takes the link kind so the end tag closes it.
                modelReader.addHyperlink(kind, external ? href : internalLink(href));
                modelReader.addControl(kind, true);
                open.control = kind;
                open.hyperlink = true;
            }
        }
        if (tag.equals("img") || tag.equals("image")) {
            String src = attribute(parser, "src");
            if (src == null) {
                src = attribute(parser, "href");
            }
            // Inline data: images are skipped; others are resolved against the file's folder,
            // registered by that path, then referenced at it.
            if (src != null && !src.startsWith("data:")) {
                String path = OEBPlugin.resolve(fileDir, src);
                ZLFile imageFile = ZLFile.fromPath(basePath() + path);
                modelReader.addImage(path, new ZLFileImage("image/auto", imageFile));
                modelReader.addImageEntry(path, (short) 0);
                // An image counts as content, so whitespace right after it becomes one space.
                lastWasSpace = false;
            }
        }
    }

    private void endElement(String tag) {
        int index = stack.size() - 1;
        // Searches from the top for the nearest open element with this tag; an end tag with no
        // match changes nothing.
        while (index >= 0 && !stack.get(index).tag.equals(tag)) {
            index--;
        }
        if (index < 0) {
            return;
        }
        // Pops that element and every unclosed one above it, so '<p><b>x</p>' closes b, then p.
        while (stack.size() > index) {
            Open open = stack.remove(stack.size() - 1);
            // Skipped elements added nothing, so only the depth is lowered, and never below zero.
            if (open.hidden) {
                hiddenDepth = Math.max(0, hiddenDepth - 1);
                continue;
            }
            if (open.pre) {
                preDepth--;
            }
            // Undo runs in reverse of startElement's order: styles were added before the control,
            // so the control closes first, then the styles, then the paragraph.
            if (open.control >= 0) {
                modelReader.addControl(open.control, false);
            }
            for (int i = 0; i < open.styles; i++) {
                modelReader.addStyleClose();
            }
            if (open.paragraph) {
                modelReader.endParagraph();
                lastWasSpace = true;
            }
            // Once body closes, later text and start tags are ignored again.
            if (open.tag.equals("body")) {
                inBody = false;
            }
        }
    }

    private void characters(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Open top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Text directly inside a visible style element is style sheet source, not book text.
        if (top != null && top.tag.equals("style") && !top.hidden) {
            styleSheet.parse(text);
            return;
        }
        // Text outside body, or inside skipped content, is dropped.
        if (!inBody || hiddenDepth > 0) {
            return;
        }
        if (preDepth > 0) {
            // The -1 limit keeps trailing empty pieces, so 'a\nb\n' gives 'a', 'b' and '', and
            // each newline starts a new paragraph; whitespace within a line is kept as is.
            String[] lines = text.split("\n", -1);
            for (int i = 0; i < lines.length; i++) {
                if (i > 0) {
                    modelReader.endParagraph();
                    modelReader.beginParagraph(REGULAR);
                }
                // An empty line still has its paragraph begun above, but gets no text.
                if (lines[i].length() > 0) {
                    ensureParagraph();
                    char[] chars = lines[i].toCharArray();
                    modelReader.addText(chars, 0, chars.length, false);
                }
            }
            return;
        }
        // Each space, tab, CR or LF becomes one space only when lastWasSpace is false; with
        // lastWasSpace true, '  a \n b' becomes 'a b'.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                if (!lastWasSpace) {
                    sb.append(' ');
                    lastWasSpace = true;
                }
            } else {
                sb.append(c);
                lastWasSpace = false;
            }
        }
        // A lone space with no open paragraph is dropped, so whitespace between block elements
        // doesn't open an empty paragraph.
        if (sb.length() == 0 || (sb.length() == 1 && sb.charAt(0) == ' ' && !modelReader.isParagraphOpen())) {
            return;
        }
        ensureParagraph();
        char[] chars = sb.toString().toCharArray();
        modelReader.addText(chars, 0, chars.length, false);
    }

    /** The folder (or archive prefix) the file's relative paths start from. */
    private String basePath() {
        String path = file.getPath();
        // Cuts fileName off the end of the path, so '/books/a.epub:OEBPS/ch1.xhtml' with fileName
        // 'OEBPS/ch1.xhtml' gives '/books/a.epub:'; otherwise it keeps everything up to the last
        // '/'.
        return path.endsWith(fileName) ? path.substring(0, path.length() - fileName.length()) : path.substring(0, path.lastIndexOf('/') + 1);
    }

    /** "#id" in this file as referencePrefix + id, a link into another file as its book path + "#id". */
    private String internalLink(String href) {
        if (href.startsWith("#")) {
            // With referencePrefix 'c5:', the href '#n1' gives 'c5:n1'.
            return referencePrefix + href.substring(1);
        }
        int hash = href.indexOf('#');
        // Only the part before '#' is resolved against this file's folder; the anchor, with its
        // '#', is appended afterwards.
        String path = OEBPlugin.resolve(fileDir, hash >= 0 ? href.substring(0, hash) : href);
        // When fileNumbers knows the path, its number replaces the path, so number 3 with anchor
        // '#s1' gives '3#s1'.
        if (fileNumbers != null && fileNumbers.containsKey(path)) {
            return fileNumbers.get(path) + (hash >= 0 ? href.substring(hash) : "");
        }
        return path + (hash >= 0 ? href.substring(hash) : "");
    }

    /** The style entries of the rules matching the element, in cascade order, then its style attribute. */
    private List<ZLTextStyleEntry> styleEntries(XmlPullParser parser, String tag, String id) {
        String classAttr = attribute(parser, "class");
        // Classes are split on any whitespace; no class attribute gives an empty array, not null.
        String[] classes = classAttr != null ? classAttr.trim().split("\\s+") : new String[0];
        Open self = stack.get(stack.size() - 1);
        self.classes = classes;
        self.id = id;
        List<StyleSheetParserWithCache.Rule> matched = new ArrayList<>();
        // Every rule is tested against this element, and each test may walk the open ancestors.
        for (StyleSheetParserWithCache.Rule rule : styleSheet.getRules()) {
            if (matches(rule.selector, tag, classes, id)) {
                matched.add(rule);
            }
        }
        // Sorted by specificity, then by the rule's order, both ascending, so in the putAll loop a
        // more specific or a later rule overrides an earlier one.
        Collections.sort(matched, (a, b) -> a.specificity != b.specificity ? a.specificity - b.specificity : a.order - b.order);
        List<ZLTextStyleEntry> entries = new ArrayList<>();
        Map<String, String> merged = new HashMap<>();
        StringBuilder selector = new StringBuilder();
        for (StyleSheetParserWithCache.Rule rule : matched) {
            merged.putAll(rule.declarations);
            // The matched selectors are joined by commas, e.g. 'p,.note', and 'p[style]' is added
            // when a style attribute exists.
            selector.append(selector.length() > 0 ? "," : "").append(rule.selector);
        }
        String inline = attribute(parser, "style");
        if (inline != null) {
            // Inline declarations are merged last, so they override every sheet rule.
            merged.putAll(StyleSheetParserWithCache.parseDeclarations(inline));
            selector.append(selector.length() > 0 ? "," : "").append(tag).append("[style]");
        }
        if (!merged.isEmpty()) {
            // A single entry carries all merged declarations and is built with the current stack
            // depth.
            ZLTextCSSStyleEntry entry = new ZLTextCSSStyleEntry(selector.toString(), (short) stack.size());
            entry.setStyleName(tag);
            StyleSheetParserWithCache.apply(entry, merged);
            // Kept only when applying the declarations set a feature (non-zero mask) or a height;
            // otherwise the list stays empty.
            if (entry.getMask() != 0 || entry.getHeightValue() != null) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Whether a selector's last compound (tag, .class, #id, or their combination) matches the
     * element; for a descendant selector the ancestors must be open around it.
     */
    private boolean matches(String selector, String tag, String[] classes, String id) {
        // '>', '+' and '~' become spaces, so every combinator is read like a descendant one; the
        // last part must match this element.
        String[] parts = selector.replace(">", " ").replace("+", " ").replace("~", " ").trim().split("\\s+");
        if (!compoundMatches(parts[parts.length - 1], tag, classes, id)) {
            return false;
        }
        // level starts at the parent and only moves outward, stepping past each matched ancestor;
        // for 'div.note p' on a p inside a div of class note, 'p' matches the element and
        // 'div.note' some ancestor.
        int level = stack.size() - 2;
        for (int i = parts.length - 2; i >= 0; i--) {
            boolean found = false;
            for (; level >= 0; level--) {
                Open open = stack.get(level);
                if (compoundMatches(parts[i], open.tag, open.classes, open.id)) {
                    found = true;
                    level--;
                    break;
                }
            }
            // One unmatched part fails the whole selector.
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static boolean compoundMatches(String compound, String tag, String[] classes, String id) {
        // A compound that is only a pseudo-class, like ':first-child', never matches; otherwise
        // the pseudo part is cut off, so 'a:hover' matches like 'a'.
        int pseudo = compound.indexOf(':');
        if (pseudo >= 0) {
            if (pseudo == 0) {
                return false;
            }
            compound = compound.substring(0, pseudo);
        }
        String rest = compound;
        int i = 0;
        while (i < rest.length() && rest.charAt(i) != '.' && rest.charAt(i) != '#' && rest.charAt(i) != '[') {
            i++;
        }
        // The element name is the text before the first '.', '#' or '['; empty or '*' accepts any
        // tag.
        String elementName = rest.substring(0, i).toLowerCase(Locale.ROOT);
        if (elementName.length() > 0 && !elementName.equals("*") && !elementName.equals(tag)) {
            return false;
        }
        rest = rest.substring(i);
        // Each '.name' must be among the classes and each '#name' must equal the id, so 'p.note#x'
        // needs tag p, class note and id x.
        while (rest.length() > 0) {
            char kind = rest.charAt(0);
            int end = 1;
            while (end < rest.length() && rest.charAt(end) != '.' && rest.charAt(end) != '#' && rest.charAt(end) != '[') {
                end++;
            }
            String name = rest.substring(1, end);
            if (kind == '.') {
                if (classes == null) {
                    return false;
                }
                boolean has = false;
                for (String c : classes) {
                    has |= c.equals(name);
                }
                if (!has) {
                    return false;
                }
            } else if (kind == '#') {
                if (id == null || !id.equals(name)) {
                    return false;
                }
            } else {
                // An attribute part ('[...]') never matches.
                return false;
            }
            rest = rest.substring(end);
        }
        // Reached only after every part matched; an empty compound, as from an empty selector,
        // gives false.
        return elementName.length() > 0 || compound.length() > 0;
    }
}
