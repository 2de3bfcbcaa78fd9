/*
 * Builds a book's text in memory as a list of paragraphs; a parser calls the add methods, which
 * fill each paragraph with layout elements. Every add method appends to the last paragraph
 * created, so createParagraph must run before any content is added. Each append stamps the element
 * with the running currentOffset and then advances it by the element's length. lastKind records
 * what was added last, and together with controlKind and controlFlag it decides how a following
 * image is laid out. Style entries are copied into new entries, and images are decoded through the
 * image manager as they are added.
 */
package format.epub.common.text.model;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.common.IBitmapProcessor;
import com.ixlefen.reader.engine.common.IReadSettingProvider;

import format.epub.common.filesystem.ZLFile;
import format.epub.common.formats.css.StyleSheetTable;
import format.epub.common.image.ZLFileImage;
import format.epub.common.image.ZLImage;
import format.epub.common.image.ZLImageMap;
import format.epub.common.text.model.entry.ZLTextCSSStyleEntry;
import format.epub.common.text.model.entry.ZLTextOtherStyleEntry;
import format.epub.common.text.model.entry.ZLVideoEntry;
import format.epub.image.ZLAndroidImageData;
import format.epub.image.ZLAndroidImageManager;
import format.epub.view.ZLTextControlElement;
import format.epub.view.ZLTextElement;
import format.epub.view.ZLTextElementConst;
import format.epub.view.ZLTextFixedHSpaceElement;
import format.epub.view.ZLTextHyperlinkControlElement;
import format.epub.view.ZLTextImageElement;
import format.epub.view.ZLTextStyleElement;
import format.epub.view.ZLTextWord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZLTextModelInMemory
    implements ZLTextModel, ZLTextWritableModel {

    protected final String id;
    protected final String name;
    /**
     * Handed to every image entry as its id-to-file-path fallback for ids missing from imageMap.
     */
    protected final Map<String, String> attributes;
    protected final ZLImageMap imageMap;
    private final List<DataZLTextParagraph> paragraphs;
    @Nullable
    private final Context context;
    @Nullable
    private final IBitmapProcessor bitmapProcessor;
    @Nullable
    private final IReadSettingProvider settingProvider;
    /**
     * Code of the last item added: 1 for text, 2 for an image, 3 for a control or hyperlink, 5 for
     * a fixed space, 7 for a style close, 14 for spaces, or the entry kind of a style entry.
     * addMark and addVideo leave it unchanged. addImage reads it before overwriting it.
     */
    private byte lastKind;
    /**
     * Set only by addControl, so after a hyperlink control these still hold the values of the last
     * plain control.
     */
    private boolean controlFlag;
    private byte controlKind;
    /**
     * Running position across the whole model, not restarted for each paragraph; each element is
     * stamped with it, and then it advances by that element's length.
     */
    private int currentOffset;

    /**
     * fileUtil becomes the id returned by getId. The paragraph list starts empty, so
     * createParagraph must be called before any add method.
     */
    public ZLTextModelInMemory(@Nullable Context context, String fileUtil, String name,
                               ZLImageMap imageMap, @Nullable IBitmapProcessor bitmapProcessor,
                               @Nullable IReadSettingProvider settingProvider) {
        this.attributes = new HashMap<>();
        this.context = context;
        this.id = fileUtil;
        this.name = name;
        this.bitmapProcessor = bitmapProcessor;
        this.settingProvider = settingProvider;
        this.paragraphs = new ArrayList<>();
        this.imageMap = imageMap;
    }

    /**
     * startIndex is the word's position inside the copied text slice; its position in the whole
     * model is the currentOffset passed to addElement.
     */
    private void addWord(char[] data, int offset, int length, int startIndex) {
        ZLTextWord word = new ZLTextWord(data, offset, length, startIndex);
        lastParagraph().addElement(word, currentOffset);
        currentOffset += word.getLength();
    }

    private void copyBorder(StyleSheetTable.Border source, StyleSheetTable.Border target) {
        target.width = source.width;
        target.widthUnit = source.widthUnit;
        target.style = source.style;
        target.color = source.color;
        target.radius = source.radius;
        target.radiusUnit = source.radiusUnit;
    }

    /**
     * Copies a feature only when the source marks it supported, except for style name, depth,
     * first-line indent and white-space, which are always copied, and the border array, which is
     * always set. Direction is copied only when it is not 1. Borders the source does not support
     * stay as new default Border objects, so the target always receives four.
     */
    private ZLTextStyleEntry copyStyle(ZLTextStyleEntry source, ZLTextStyleEntry target) {
        target.setStyleName(source.getStyleName());
        target.setDepth(source.getDepth());
        if (source.getDirection() != 1) {
            target.setDirection(source.getDirection());
        }
        // features 0..11 are lengths
        for (int i = 0; i < 12; i++) {
            if (source.isFeatureSupported(i)) {
                target.setLength(i, source.getLengths()[i].size, source.getLengths()[i].unit);
            }
        }
        if (source.isFeatureSupported(12)) {
            target.setAlignmentType(source.getAlignmentType());
        }
        target.setFirstLineIndent(source.getFirstLineIndent());
        if (source.isFeatureSupported(16)) {
            target.setVerticalAlign(source.getVerticalAlign());
        }
        if (source.isFeatureSupported(13)) {
            target.setFontFamily(source.getFontFamily());
        }
        if (source.isFeatureSupported(14)) {
            target.setFontModifiers(source.supportedFontModifiers, source.fontModifiers);
        }
        if (source.isFeatureSupported(15)) {
            target.setColor(source.getColor());
        }
        if (source.isFeatureSupported(22)) {
            target.setBackgroundColor(source.getBackgroundColor());
        }
        // The path is stored even when it resolves to no file; the image data is decoded right
        // away only when a file is found.
        if (source.isFeatureSupported(24)) {
            ZLFile file = ZLFile.fromPath(source.getBackgroundImagePath());
            if (file != null) {
                target.setBackgroundImageData(ZLAndroidImageManager.getInstance().getImageData(new ZLFileImage("image/auto", file), bitmapProcessor, settingProvider));
            }
            target.setBackgroundImagePath(source.getBackgroundImagePath());
        }
        if (source.isFeatureSupported(23)) {
            target.setLineHeight(source.getLineHeight());
        }
        if (source.isFeatureSupported(26)) {
            target.setDisplay(source.getDisplay());
        }
        StyleSheetTable.Border[] borders = {new StyleSheetTable.Border(), new StyleSheetTable.Border(), new StyleSheetTable.Border(), new StyleSheetTable.Border()};
        if (source.isFeatureSupported(18)) {
            copyBorder(source.getBorders()[0], borders[0]);
        }
        if (source.isFeatureSupported(19)) {
            copyBorder(source.getBorders()[1], borders[1]);
        }
        if (source.isFeatureSupported(20)) {
            copyBorder(source.getBorders()[2], borders[2]);
        }
        if (source.isFeatureSupported(21)) {
            copyBorder(source.getBorders()[3], borders[3]);
        }
        target.setBorders(borders);
        // If the feature is flagged but the source has no shadow, the target gets an empty shadow
        // instead of null.
        if (source.isFeatureSupported(25)) {
            StyleSheetTable.TextShadow sourceShadow = source.getTextShadow();
            StyleSheetTable.TextShadow textShadow = new StyleSheetTable.TextShadow();
            if (sourceShadow != null) {
                textShadow.offsetXSize = sourceShadow.offsetXSize;
                textShadow.offsetXUnit = sourceShadow.offsetXUnit;
                textShadow.offsetYSize = sourceShadow.offsetYSize;
                textShadow.offsetYUnit = sourceShadow.offsetYUnit;
                textShadow.blurSize = sourceShadow.blurSize;
                textShadow.blurUnit = sourceShadow.blurUnit;
                textShadow.colorValue = sourceShadow.colorValue;
            }
            target.setTextShadow(textShadow);
        }
        target.setWhiteSpace(source.getWhiteSpace());
        return target;
    }

    /**
     * Target of every add method; it throws IndexOutOfBoundsException when no paragraph exists
     * yet.
     */
    private DataZLTextParagraph lastParagraph() {
        List<DataZLTextParagraph> list = this.paragraphs;
        return list.get(list.size() - 1);
    }

    /**
     * An image that resolves to nothing or cannot be decoded adds no element and leaves
     * currentOffset unchanged. When the element reports itself as a block, the paragraph is marked
     * as ending with a break before the element is appended.
     */
    private void insertImage(ZLImageEntry imageEntry) {
        ZLImage image = imageEntry.getImage();
        if (image != null) {
            ZLAndroidImageData imageData = ZLAndroidImageManager.getInstance().getImageData(image, this.bitmapProcessor, this.settingProvider);
            if (imageData != null) {
                ZLTextImageElement imageElement = new ZLTextImageElement(imageEntry.id, imageData, image.getUri(), imageEntry.fullscreen, imageEntry.tag, imageEntry.overlay, imageEntry.centered);
                imageElement.fitMode = imageEntry.fitMode;
                imageElement.source = imageEntry.sourceUrl;
                imageElement.link = imageEntry.linkUrl;
                imageElement.setLoaded(imageEntry.isLoaded());
                imageElement.setLineCount(imageEntry.getLineCount());
                imageElement.setKind(imageEntry.getKind());
                imageElement.setCaption(imageEntry.getCaption());
                if (imageElement.isBlock()) {
                    lastParagraph().setEndsWithBreak(true);
                }
                lastParagraph().addElement(imageElement, currentOffset);
                currentOffset += imageElement.getLength();
            }
        }
    }

    /**
     * Appends the shared start or end marker element. Unlike the other add methods it does not
     * change lastKind, so a mark placed between a control and an image keeps the control's effect
     * on the image.
     */
    @Override
    public void addMark(boolean start) {
        if (start) {
            ZLTextElement startMark = ZLTextElementConst.START_MARK;
            lastParagraph().addElement(startMark, currentOffset);
            currentOffset += startMark.getLength();
            return;
        }
        ZLTextElement endMark = ZLTextElementConst.END_MARK;
        lastParagraph().addElement(endMark, currentOffset);
        currentOffset += endMark.getLength();
    }

    @Override
    public void addVideo(ZLVideoEntry videoEntry) {
    }

    @Override
    public void addText(char[] mOldCharBuffer, int oldLastWrittenCharIndex, int length) {
        // Works on a copy of the requested slice, so wordStart and index below count from the
        // start of the slice; lastKind is set even when the slice is empty.
        char[] text = new char[length];
        System.arraycopy(mOldCharBuffer,oldLastWrittenCharIndex,text,0,length);
        lastKind = 1;
        if (length != 0) {
            // splits the text into words and space elements
            ZLTextElement space = ZLTextElementConst.SPACE;
            DataZLTextParagraph paragraph = lastParagraph();
            int index = 0;
            // state 0 means the scan is in a run of non-space characters, which is also the
            // starting value; 1 means it is in whitespace. Each non-space character becomes its
            // own word, except that an ASCII letter right after '-' joins the current word. Each
            // whitespace character yields one space element. Example: "ab  cd" gives a, b, space,
            // space, c, d, and "x-y" gives x and -y.
            int state = 0;
            char previous = 0;
            int wordStart = 0;
            while (index < length) {
                char current = text[index];
                // Character.isSpace counts only space, tab, line feed, form feed and carriage
                // return as whitespace.
                if (Character.isSpace(current)) {
                    // The index > 0 guard stops the starting state 0 from emitting an empty word
                    // when the text begins with whitespace.
                    if (index > 0 && state == 0) {
                        addWord(text, wordStart, index - wordStart, wordStart);
                    }
                    // The first whitespace character of a run adds nothing here; its space is
                    // added when the run ends, so a run of n characters still yields n spaces.
                    if (state == 1) {
                        paragraph.addElement(space, currentOffset);
                        currentOffset += space.getLength();
                    }
                    state = 1;
                } else {
                    if (state == 0) {
                        // Closes the current word before this character unless the character is an
                        // ASCII letter directly after a hyphen.
                        if (index > 0 && index != wordStart && (previous != '-' || ((current < 'A' || current > 'Z') && (current < 'a' || current > 'z')))) {
                            addWord(text, wordStart, index - wordStart, wordStart);
                            wordStart = index;
                        }
                    } else if (state == 1) {
                        paragraph.addElement(space, currentOffset);
                        currentOffset += space.getLength();
                        wordStart = index;
                    }
                    state = 0;
                }
                index++;
                previous = current;
            }
            // At the end, a whitespace run emits its pending space, and a non-space run flushes
            // its last word.
            if (state != 0) {
                if (state == 1) {
                    paragraph.addElement(space, currentOffset);
                    currentOffset += space.getLength();
                }
            } else {
                addWord(text, wordStart, length - wordStart, wordStart);
            }
        }
    }

    /**
     * Parses the id and options from str, takes fullscreen and overlay from the element added just
     * before, and then builds an entry with s as its style and inserts it. Example:
     * "cover|1|25|0note" gives id cover, centered, fit mode 5, tag note and loaded true.
     */
    @Override
    public void addImage(String str, short s) {
        String imageId = str;
        byte previousKind = this.lastKind;
        this.lastKind = 2;
        // the image id may be followed by '|'-separated options, each keyed by its first character
        String[] parts = str.split("\\|");
        str.indexOf("|");
        String sourceUrl = null;
        int lineCount = 0;
        boolean fullscreen = true;
        String caption;
        String tag;
        byte kind;
        int fitMode;
        boolean loaded;
        boolean centered;
        String linkUrl;
        // split drops a trailing '|' that has nothing after it, so "pic|" takes this branch and
        // keeps the separator in the id.
        if (parts.length == 1) {
            caption = null;
            tag = "";
            kind = 0;
            fitMode = 3;
            loaded = false;
            centered = false;
            linkUrl = null;
        } else {
            imageId = parts[0];
            caption = null;
            tag = "";
            fitMode = 3;
            centered = false;
            loaded = false;
            lineCount = 0;
            kind = 0;
            linkUrl = null;
            // A later option overrides an earlier one with the same key. A bad fit value throws
            // NumberFormatException, while a bad line-count or kind value is ignored and leaves 0.
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i];
                switch (part.substring(0, 1)) {
                    // A tag option also marks the image as loaded.
                    case "0":
                        tag = part.substring(1);
                        loaded = true;
                        break;
                    case "1":
                        centered = true;
                        break;
                    case "2":
                        fitMode = Integer.parseInt(part.substring(1));
                        break;
                    case "3":
                        sourceUrl = part.substring(1);
                        break;
                    case "4":
                        try {
                            lineCount = Integer.valueOf(part.substring(1));
                        } catch (Exception ignored) {
                        }
                        break;
                    case "5":
                        try {
                            kind = Byte.valueOf(part.substring(1));
                        } catch (Exception ignored) {
                        }
                        break;
                    case "6":
                        linkUrl = part.substring(1);
                        break;
                    case "7":
                        caption = part.substring(1);
                        break;
                    default:
                        break;
                }
            }
        }
        boolean overlay;
        // Only a control added directly before, with its flag set, can give fullscreen or overlay:
        // kind 10 keeps fullscreen on, 38 gives an overlay instead, and every other case turns
        // both off. A hyperlink control also sets lastKind to 3, and then the kind and flag of the
        // last addControl call decide.
        if (previousKind == 3 && this.controlFlag) {
            byte kindOfControl = this.controlKind;
            if (kindOfControl == 10) {
                overlay = false;
            } else if (kindOfControl == 38) {
                fullscreen = false;
                overlay = true;
            } else {
                fullscreen = false;
                overlay = false;
            }
        } else {
            fullscreen = false;
            overlay = false;
        }
        // A source or link URL forces fullscreen off.
        boolean isFullscreen = sourceUrl == null && linkUrl == null ? fullscreen : false;
        ZLImageEntry imageEntry = new ZLImageEntry(this.imageMap, this.attributes, imageId, s, isFullscreen, tag, overlay, centered);
        imageEntry.fitMode = fitMode;
        imageEntry.sourceUrl = sourceUrl;
        imageEntry.linkUrl = linkUrl;
        imageEntry.setLoaded(loaded);
        imageEntry.setLineCount(lineCount);
        imageEntry.setKind(kind);
        imageEntry.setCaption(caption);
        insertImage(imageEntry);
    }

    @Override
    public void addControl(byte b, boolean z) {
        // Stored so that an addImage call right after this one can read the kind and flag.
        this.lastKind = 3;
        this.controlKind = b;
        this.controlFlag = z;
        ZLTextElement element = ZLTextControlElement.get(b, z);
        lastParagraph().addElement(element, currentOffset);
        currentOffset += element.getLength();
    }

    @Override
    public void addFixedHSpace(short s) {
        this.lastKind = 5;
        ZLTextElement element = ZLTextFixedHSpaceElement.get(s);
        lastParagraph().addElement(element, currentOffset);
        currentOffset += element.getLength();
    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Sums paragraphs 0 through i inclusive, so paragraph i's own length is counted; an index
     * outside the list gives 0. Example: lengths 3, 5 and 2 with i = 1 give 8.
     */
    @Override
    public int getCharCountUpTo(int i) {
        int i2 = 0;
        if (i < 0 || i >= this.paragraphs.size()) {
            return 0;
        }
        int i3 = 0;
        while (i2 <= i) {
            i3 += this.paragraphs.get(i2).getLength();
            i2++;
        }
        return i3;
    }

    @Override
    public void createParagraph(byte b) {
        // The new paragraph takes the current count as its index and becomes the target of every
        // later add call; currentOffset is not reset.
        int size = this.paragraphs.size();
        DataZLTextParagraph paragraph = new DataZLTextParagraph(this, size);
        paragraph.setKind(b);
        this.paragraphs.add(paragraph);
    }

    @Override
    public void addHyperlinkControl(byte b, byte b2, String str) {
        // Sets lastKind to 3 like addControl but leaves controlKind and controlFlag unchanged.
        this.lastKind = 3;
        ZLTextElement hyperlinkElement = new ZLTextHyperlinkControlElement(b, b2, str);
        lastParagraph().addElement(hyperlinkElement, currentOffset);
        currentOffset += hyperlinkElement.getLength();
    }

    @Override
    public void addStyleEntry(ZLTextStyleEntry entry, int i) {
        ZLTextStyleEntry copiedEntry;
        byte kind = entry.getEntryKind();
        this.lastKind = kind;
        // Kind 6 becomes a CSS entry keyed by the selector, with i narrowed to short; any other
        // kind becomes an entry built with the context. The style element holds the copy, not the
        // caller's entry.
        if (kind == 6) {
            copiedEntry = new ZLTextCSSStyleEntry(entry.selector, (short) i);
        } else {
            copiedEntry = new ZLTextOtherStyleEntry(this.context);
        }
        copyStyle(entry, copiedEntry);
        ZLTextStyleElement styleElement = new ZLTextStyleElement(copiedEntry);
        lastParagraph().addElement(styleElement, currentOffset);
        currentOffset += styleElement.getLength();
    }

    @Override
    public void addStyleClose() {
        this.lastKind = 7;
        ZLTextElement close = ZLTextElementConst.STYLE_CLOSE;
        lastParagraph().addElement(close, currentOffset);
        currentOffset += close.getLength();
    }

    /**
     * Appends s shared space elements; a zero or negative s adds none but still sets lastKind to
     * 14.
     */
    @Override
    public void addSpaces(short s) {
        this.lastKind = 14;
        for (int i = 0; i < s; i++) {
            ZLTextElement space = ZLTextElementConst.SPACE;
            lastParagraph().addElement(space, currentOffset);
            currentOffset += space.getLength();
        }
    }

    @Override
    public ZLTextParagraph getParagraph(int i) {
        return this.paragraphs.get(i);
    }

    @Override
    public int getParagraphCount() {
        return this.paragraphs.size();
    }

    /**
     * Returns the first style entry in the last paragraph rather than the latest one, or null when
     * the paragraph has none.
     */
    @Override
    public ZLTextStyleEntry getCurrentStyle() {
        for (ZLTextElement element : lastParagraph().getElements()) {
            if (element instanceof ZLTextStyleElement) {
                return ((ZLTextStyleElement) element).entry;
            }
        }
        return null;
    }

    @Override
    public void finish() {
    }
}
