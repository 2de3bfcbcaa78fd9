/*
 * Reads an EPUB zip in two stages: open() finds the package document through container.xml, maps
 * the manifest's item ids to hrefs, and turns the spine's itemrefs into chapter paths relative to
 * the package's folder. Chapter text and titles are then read from the zip only when first asked
 * for, and kept per index in two maps that share the texts lock. readNext and readFromEnd open the
 * book if needed, then set the current chapter and offset. release empties those caches and drops
 * the EPubBook that getEpubBook opened.
 */
package com.qq.reader.readengine.kernel.epublib;

import android.text.Html;

import com.ixlefen.readbase.position.ReadPosition;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.model.QRBook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import format.epub.common.book.EPubBook;

/**
 * Reads an EPUB book: finds its package through META-INF/container.xml, takes the spine's documents
 * in reading order as the chapters (index from 1) and reads a chapter's text when it is needed.
 * Positions in the book are the chapter's index and the char offset in its text.
 */
public class EpubBookParser extends BookParser implements EpubInput {

    /**
     * Only the first full-path attribute found in container.xml is used as the package path.
     */
    private static final Pattern FULL_PATH = Pattern.compile("full-path\\s*=\\s*\"([^\"]+)\"");
    /**
     * Matches the whole item tag, so id and href can then be searched inside it in either order.
     */
    private static final Pattern ITEM = Pattern.compile("<item\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ITEMREF = Pattern.compile("<itemref\\b[^>]*idref\\s*=\\s*\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR_ID = Pattern.compile("\\bid\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern ATTR_HREF = Pattern.compile("\\bhref\\s*=\\s*\"([^\"]+)\"");
    /**
     * The backreference makes the closing tag match the opening one; whichever title or h1–h3
     * element comes first in the document becomes the chapter's title.
     */
    private static final Pattern TITLE = Pattern.compile("<(h1|h2|h3|title)\\b[^>]*>(.*?)</\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Greedy, so the group runs from the first body tag to the last closing body tag.
     */
    private static final Pattern BODY = Pattern.compile("<body\\b[^>]*>(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Paths of the chapters' documents in the zip, in reading order. */
    protected final List<String> chapterPaths = new ArrayList<>();
    /**
     * Holds the text of each chapter index once read, including an empty string for a missing or
     * unreadable document, so those aren't read again until release; titles is guarded by the same
     * lock.
     */
    private final Map<Integer, String> texts = new HashMap<>();
    private final Map<Integer, String> titles = new HashMap<>();
    /**
     * Set by readNext and readFromEnd without locking.
     */
    protected int currentChapterIndex = 1;
    protected long readOffset;
    private EPubBook epubBook;

    public EpubBookParser(QRBook book) {
        super(book);
    }

    @Override
    public synchronized boolean open() {
        if (opened) {
            return true;
        }
        if (book == null || book.getBookPath() == null) {
            return false;
        }
        try (ZipFile zip = new ZipFile(book.getBookPath())) {
            ZipEntry container = zip.getEntry("META-INF/container.xml");
            if (container == null) {
                return false;
            }
            Matcher m = FULL_PATH.matcher(read(zip, container));
            // open fails when the package path named by container.xml isn't an entry of the zip.
            if (!m.find() || zip.getEntry(m.group(1)) == null) {
                return false;
            }
            String opfPath = m.group(1);
            // The folder of the package, e.g. "OEBPS/content.opf" gives "OEBPS/", so an href
            // "ch1.xhtml" becomes "OEBPS/ch1.xhtml"; a package at the root gives "".
            String base = opfPath.lastIndexOf('/') >= 0 ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            String opf = read(zip, zip.getEntry(opfPath));
            Map<String, String> hrefs = new HashMap<>();
            Matcher items = ITEM.matcher(opf);
            while (items.find()) {
                Matcher id = ATTR_ID.matcher(items.group());
                Matcher href = ATTR_HREF.matcher(items.group());
                if (id.find() && href.find()) {
                    // With duplicate ids the later item replaces the earlier one.
                    hrefs.put(id.group(1), href.group(1));
                }
            }
            List<String> paths = new ArrayList<>();
            Matcher refs = ITEMREF.matcher(opf);
            // Spine order is reading order; an idref with no manifest item is skipped, so chapter
            // indexes count only the itemrefs that resolved, and a repeated idref becomes a
            // repeated chapter.
            while (refs.find()) {
                String href = hrefs.get(refs.group(1));
                if (href != null) {
                    paths.add(base + href);
                }
            }
            // The list is replaced under its lock, so getChapterCount and getChapterPaths see
            // either the old paths or the new ones.
            synchronized (chapterPaths) {
                chapterPaths.clear();
                chapterPaths.addAll(paths);
            }
        } catch (IOException e) {
            return false;
        }
        // Set only after a full parse; any early return or IOException leaves opened false, so a
        // later call tries again.
        opened = true;
        loaded = true;
        return true;
    }

    private static String read(ZipFile zip, ZipEntry entry) throws IOException {
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** True when the book opened and has at least one chapter to read. */
    public boolean isReadable() {
        // False both when open fails and when no spine entry resolved to a path.
        return (opened || open()) && getChapterCount() > 0;
    }

    public int getChapterCount() {
        synchronized (chapterPaths) {
            return chapterPaths.size();
        }
    }

    public List<String> getChapterPaths() {
        synchronized (chapterPaths) {
            // A copy, so later changes to chapterPaths don't show through the returned list.
            return Collections.unmodifiableList(new ArrayList<>(chapterPaths));
        }
    }

    /** True when the text of a chapter (index from 1) was read. */
    public boolean isChapterLoaded(int chapterIndex) {
        synchronized (texts) {
            return texts.containsKey(chapterIndex);
        }
    }

    /** The plain text of a chapter (index from 1): its body without markup, paragraphs on lines. */
    public String getChapterText(int chapterIndex) {
        // The cache is checked first and the zip read outside the lock; two threads may read the
        // same chapter at once, and the later put stores the same result.
        synchronized (texts) {
            String text = texts.get(chapterIndex);
            if (text != null) {
                return text;
            }
        }
        String path;
        synchronized (chapterPaths) {
            // An index out of range returns "" without caching it.
            if (chapterIndex < 1 || chapterIndex > chapterPaths.size()) {
                return "";
            }
            path = chapterPaths.get(chapterIndex - 1);
        }
        String text = "";
        String title = null;
        try (ZipFile zip = new ZipFile(book.getBookPath())) {
            ZipEntry entry = zip.getEntry(path);
            if (entry != null) {
                String html = read(zip, entry);
                Matcher t = TITLE.matcher(html);
                if (t.find()) {
                    // The heading's inner markup and entities are flattened to plain text.
                    title = Html.fromHtml(t.group(2), Html.FROM_HTML_MODE_LEGACY).toString().trim();
                }
                Matcher body = BODY.matcher(html);
                String content = body.find() ? body.group(1) : html;
                // Block ends become line breaks before the markup is removed; runs of line breaks
                // then collapse to one, so each paragraph sits on one line.
                content = content.replaceAll("(?i)</p>|<br\\s*/?>|</h[1-6]>|</div>", "\n");
                text = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY).toString()
                        .replaceAll("\n{2,}", "\n").trim();
            }
        } catch (IOException e) {
            text = "";
        }
        synchronized (texts) {
            texts.put(chapterIndex, text);
            if (title != null && title.length() > 0) {
                titles.put(chapterIndex, title);
            }
        }
        return text;
    }

    /** The title of a chapter: its heading, else "第N章". */
    public String getChapterTitle(int chapterIndex) {
        // Titles are filled only as a side effect of reading the text, so this call makes sure the
        // chapter was read.
        getChapterText(chapterIndex);
        synchronized (texts) {
            String title = titles.get(chapterIndex);
            return title != null ? title : "第" + chapterIndex + "章";
        }
    }

    public int getCurrentChapterIndex() {
        return currentChapterIndex;
    }

    public long getReadOffset() {
        return readOffset;
    }

    /**
     * Reads the point's chapter and stands at the point; with check the chapter must have text.
     * False when the chapter isn't in the book (or is empty while checked).
     */
    public boolean readNext(ReadPosition point, boolean check) {
        if (!opened && !open()) {
            return false;
        }
        // A null point or a chapter index below 1 keeps the current chapter; with no chapters any
        // index fails the count check.
        int index = point == null || point.getChapterIndex() < 1 ? currentChapterIndex : point.getChapterIndex();
        if (index > getChapterCount()) {
            return false;
        }
        String text = getChapterText(index);
        if (check && text.isEmpty()) {
            return false;
        }
        currentChapterIndex = index;
        // The offset is clamped to the chapter's text, e.g. 5000 in a 3000-char chapter becomes
        // 3000; a null point starts at 0.
        readOffset = point == null ? 0 : Math.max(0, Math.min(point.getChapterOffset(), text.length()));
        return true;
    }

    /** Stands at the end of the current chapter (to read backwards from there). */
    public boolean readFromEnd() {
        if (!opened && !open()) {
            return false;
        }
        if (currentChapterIndex < 1 || currentChapterIndex > getChapterCount()) {
            return false;
        }
        // The offset is the text's length, the position just after the last char; reading the
        // chapter first if it isn't cached.
        readOffset = getChapterText(currentChapterIndex).length();
        return true;
    }

    /** The book as the EPUB engine of format/ opens it (its chapters with their html indexes). */
    @Override
    public synchronized EPubBook getEpubBook() {
        // Kept only when EPubBook.open succeeds; a failure is tried again on the next call.
        if (epubBook == null && book != null && book.getBookPath() != null) {
            EPubBook opened = EPubBook.open(book.getBookPath());
            if (opened != null && opened.open()) {
                epubBook = opened;
            }
        }
        return epubBook;
    }

    @Override
    public void release() {
        super.release();
        synchronized (texts) {
            texts.clear();
            titles.clear();
        }
        // The next getEpubBook opens the book again.
        epubBook = null;
    }
}
