/*
 * Reads EPUB books for the engine. It finds the package document, through META-INF/container.xml
 * or directly when given an .opf file, and pull-parses its metadata, manifest, spine and cover
 * reference. From that it fills either the book's identifier, authors, tags and cover path, or the
 * model's spine paths and chapter list; readBook and readModel each parse the package afresh.
 * Chapters come from the NCX the spine names, then from the EPUB 3 nav document, and when both
 * give none, one chapter per spine file.
 */
package format.epub.common.formats.oeb;

import android.util.Xml;

import format.epub.common.book.EPubBook;
import format.epub.common.book.IEPubBook;
import format.epub.common.bookmodel.OpfFileModel;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.filesystem.ZLFile;
import format.epub.common.formats.FormatPlugin;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * EPUB (OEB) books: META-INF/container.xml names the package document (OPF); its metadata describe
 * the book, its spine lists the XHTML files in reading order, and the NCX (or EPUB 3 nav document)
 * gives the chapters.
 */
public class OEBPlugin extends FormatPlugin {

    @Override
    public boolean acceptsFile(ZLFile file) {
        // Acceptance is decided by extension alone, ignoring case; the content isn't checked here.
        String ext = file.getExtension();
        return ext != null && (ext.equalsIgnoreCase("epub") || ext.equalsIgnoreCase("oebzip") || ext.equalsIgnoreCase("opf"));
    }

    /** What the package document says. */
    static final class Package {
        /**
         * The package document's folder inside the book, with a trailing slash:
         * "OEBPS/content.opf" gives "OEBPS/", and an OPF at the root gives "".
         */
        String opfDir = "";
        String uniqueId;
        /**
         * Identifiers keyed by their element id; one without an id is stored under "", and a later
         * one with the same key replaces an earlier one.
         */
        final Map<String, String> identifiers = new HashMap<>();
        final List<String> creators = new ArrayList<>();
        final List<String> subjects = new ArrayList<>();
        String coverId;
        String coverHref;
        String tocId;
        String navHref;
        /**
         * Manifest id to href as written, relative to opfDir.
         */
        final Map<String, String> hrefs = new HashMap<>();
        /**
         * Spine idrefs in reading order, duplicates kept.
         */
        final List<String> spine = new ArrayList<>();
    }

    /**
     * Namespace processing is off, so element names keep prefixes such as "dc:creator"; this
     * strips the prefix.
     */
    private static String localName(String name) {
        int i = name.indexOf(':');
        return i >= 0 ? name.substring(i + 1) : name;
    }

    private static XmlPullParser parser(InputStream stream) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, attributes are looked up by their raw names, which is why readToc
        // asks for "epub:type" literally.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser take the encoding from the XML declaration.
        parser.setInput(stream, null);
        return parser;
    }

    /** The archive prefix of entries: "book.epub:" for a packed book, the folder for an unpacked one. */
    private static String archivePrefix(ZLFile file) {
        String path = file.getPath();
        // A folder gives itself with a trailing slash, an .opf file gives its parent folder, and a
        // packed book gives its own path followed by ZLFile.ARCHIVE_SEPARATOR.
        if (file.isDirectory()) {
            return path.endsWith("/") ? path : path + "/";
        }
        if ("opf".equalsIgnoreCase(file.getExtension())) {
            return path.substring(0, path.lastIndexOf('/') + 1);
        }
        return path + ZLFile.ARCHIVE_SEPARATOR;
    }

    private static String opfPath(ZLFile file) throws Exception {
        if ("opf".equalsIgnoreCase(file.getExtension())) {
            // For an .opf file only its name is returned, so opfDir becomes "" and spine paths
            // resolve against the OPF's own folder through archivePrefix.
            return file.getName();
        }
        ZLFile container = ZLFile.fromPath(archivePrefix(file) + "META-INF/container.xml");
        if (container == null || !container.exists()) {
            return null;
        }
        try (InputStream stream = container.getInputStream()) {
            XmlPullParser p = parser(stream);
            // The first rootfile with a non-empty full-path wins; any later ones are ignored.
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG && "rootfile".equals(localName(p.getName()))) {
                    String path = p.getAttributeValue(null, "full-path");
                    if (path != null && path.length() > 0) {
                        return path;
                    }
                }
            }
        }
        return null;
    }

    /** A path relative to dir, with "." and ".." resolved and %-escapes decoded; the fragment is dropped. */
    public static String resolve(String dir, String href) {
        // For example, resolve("OEBPS/Text/", "../Images/a%20b.jpg#x") drops "#x" and decodes to
        // "../Images/a b.jpg". Joined with dir, the ".." pops "Text", giving "OEBPS/Images/a
        // b.jpg".
        int hash = href.indexOf('#');
        if (hash >= 0) {
            href = href.substring(0, hash);
        }
        try {
            // '+' is escaped first so URLDecoder keeps a literal plus instead of turning it into a
            // space; if decoding throws, the href stays undecoded.
            href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (Exception ignored) {
        }
        // A leading '/' makes the href relative to the book root and ignores dir; a ".." with
        // nothing left to pop is dropped.
        String[] parts = (href.startsWith("/") ? href.substring(1) : dir + href).split("/");
        List<String> out = new ArrayList<>();
        for (String part : parts) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (!out.isEmpty()) {
                    out.remove(out.size() - 1);
                }
            } else {
                out.add(part);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String part : out) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        // The result has no leading or trailing slash.
        return sb.toString();
    }

    static Package readPackage(ZLFile file) {
        try {
            String opf = opfPath(file);
            if (opf == null) {
                return null;
            }
            Package pkg = new Package();
            // The folder part keeps its trailing slash: "OEBPS/content.opf" gives "OEBPS/".
            pkg.opfDir = opf.substring(0, opf.lastIndexOf('/') + 1);
            String prefix = archivePrefix(file);
            // For an .opf book the file itself is read; otherwise the OPF entry is looked up under
            // the archive prefix.
            ZLFile opfFile = ZLFile.fromPath("opf".equalsIgnoreCase(file.getExtension()) ? file.getPath() : prefix + opf);
            if (opfFile == null || !opfFile.exists()) {
                return null;
            }
            try (InputStream stream = opfFile.getInputStream()) {
                XmlPullParser p = parser(stream);
                // textOf names the element whose text is being collected, and textId holds that
                // element's id; only one is open at a time, and text of nested elements is
                // appended too.
                String textOf = null;
                String textId = null;
                StringBuilder text = new StringBuilder();
                for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                    if (e == XmlPullParser.START_TAG) {
                        String tag = localName(p.getName());
                        switch (tag) {
                            case "package":
                                pkg.uniqueId = p.getAttributeValue(null, "unique-identifier");
                                break;
                            case "identifier":
                            case "creator":
                            case "subject":
                                textOf = tag;
                                textId = p.getAttributeValue(null, "id");
                                text.setLength(0);
                                break;
                            case "meta":
                                // The EPUB 2 cover meta gives a manifest id, which is turned into
                                // an href after parsing.
                                if ("cover".equals(p.getAttributeValue(null, "name"))) {
                                    pkg.coverId = p.getAttributeValue(null, "content");
                                }
                                break;
                            case "item": {
                                String id = p.getAttributeValue(null, "id");
                                String href = p.getAttributeValue(null, "href");
                                if (id != null && href != null) {
                                    pkg.hrefs.put(id, href);
                                    String properties = p.getAttributeValue(null, "properties");
                                    // Both properties are substring tests on the space-separated
                                    // list; when several items match, the last one wins.
                                    if (properties != null && properties.contains("cover-image")) {
                                        pkg.coverHref = href;
                                    }
                                    if (properties != null && properties.contains("nav")) {
                                        pkg.navHref = href;
                                    }
                                }
                                break;
                            }
                            case "spine":
                                pkg.tocId = p.getAttributeValue(null, "toc");
                                break;
                            case "itemref": {
                                String idref = p.getAttributeValue(null, "idref");
                                if (idref != null) {
                                    pkg.spine.add(idref);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (e == XmlPullParser.TEXT && textOf != null) {
                        text.append(p.getText());
                    } else if (e == XmlPullParser.END_TAG && textOf != null && textOf.equals(localName(p.getName()))) {
                        String value = text.toString().trim();
                        if (value.length() > 0) {
                            if (textOf.equals("identifier")) {
                                pkg.identifiers.put(textId != null ? textId : "", value);
                            } else if (textOf.equals("creator")) {
                                pkg.creators.add(value);
                            } else {
                                pkg.subjects.add(value);
                            }
                        }
                        textOf = null;
                    }
                }
            }
            // The EPUB 3 cover-image property takes precedence over the EPUB 2 cover meta.
            if (pkg.coverHref == null && pkg.coverId != null) {
                pkg.coverHref = pkg.hrefs.get(pkg.coverId);
            }
            return pkg;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean readBook(EPubBook book) {
        Package pkg = readPackage(book.getZlFile());
        if (pkg == null) {
            return false;
        }
        // The identifier named by unique-identifier is preferred; otherwise one is taken from the
        // HashMap, whose iteration picks any one of several, and the book hash is the last
        // fallback.
        String id = pkg.uniqueId != null ? pkg.identifiers.get(pkg.uniqueId) : null;
        if (id == null && !pkg.identifiers.isEmpty()) {
            id = pkg.identifiers.values().iterator().next();
        }
        book.setIdentifier(id != null ? id : book.getBookHash());
        for (String creator : pkg.creators) {
            book.addAuthorName(creator);
        }
        for (String subject : pkg.subjects) {
            book.addTagName(subject);
        }
        if (pkg.coverHref != null) {
            // The cover path is the archive prefix plus the cover resolved against the OPF folder,
            // such as "OEBPS/Images/cover.jpg" under the book's prefix.
            book.setCoverPath(archivePrefix(book.getZlFile()) + resolve(pkg.opfDir, pkg.coverHref));
        }
        return true;
    }

    @Override
    public boolean readModel(OpfFileModel model) {
        IEPubBook book = model.getBook();
        ZLFile file = book.getZlFile();
        Package pkg = readPackage(file);
        if (pkg == null) {
            return false;
        }
        ArrayList<String> paths = new ArrayList<>();
        // Spine idrefs with no manifest entry are skipped; paths stay relative to opfDir, which
        // setBasePath supplies.
        for (String idref : pkg.spine) {
            String href = pkg.hrefs.get(idref);
            if (href != null) {
                paths.add(resolve("", href));
            }
        }
        // A spine with no usable file makes the model unreadable.
        if (paths.isEmpty()) {
            return false;
        }
        model.setBasePath(archivePrefix(file) + pkg.opfDir);
        model.setPaths(paths);
        for (int i = 0; i < paths.size(); i++) {
            // UUIDs 1 to n match the files in spine order, the same numbering addChapter gives
            // through htmlIndex + 1.
            model.addUuid(i + 1);
        }
        List<EPubChapter> chapters = new ArrayList<>();
        String tocHref = pkg.tocId != null ? pkg.hrefs.get(pkg.tocId) : null;
        if (tocHref != null) {
            // The TOC's path relative to the book root is passed as well, so readToc can resolve
            // links against the TOC's own folder.
            readToc(archivePrefix(file) + resolve(pkg.opfDir, tocHref), resolve(pkg.opfDir, tocHref), pkg.opfDir, paths, chapters, false);
        }
        // The nav document is read only when the NCX gave no chapters.
        if (chapters.isEmpty() && pkg.navHref != null) {
            readToc(archivePrefix(file) + resolve(pkg.opfDir, pkg.navHref), resolve(pkg.opfDir, pkg.navHref), pkg.opfDir, paths, chapters, true);
        }
        // As a last resort each spine file becomes a chapter titled by its path.
        if (chapters.isEmpty()) {
            for (int i = 0; i < paths.size(); i++) {
                addChapter(chapters, paths.get(i), paths.get(i), i, 0, paths);
            }
        }
        model.buildChapterMap(chapters);
        return true;
    }

    private static void addChapter(List<EPubChapter> chapters, String title, String ref, int htmlIndex, int level, List<String> paths) {
        EPubChapter chapter = new EPubChapter();
        chapter.setChapterName(title);
        chapter.setContentRef(ref);
        chapter.setHtmlIndex(htmlIndex);
        chapter.setChapterLevel(level);
        // The chapter id is the 1-based position in the list, while the UUID ties the chapter to
        // its spine file.
        chapter.setChapterId(chapters.size() + 1);
        chapter.setChapterUUID(htmlIndex + 1);
        chapters.add(chapter);
    }

    /**
     * Chapters of an NCX (navPoint: navLabel/text, content src; nesting gives the level) or of a nav
     * document (nav[epub:type=toc] ol/li/a). Entries whose file isn't in the spine are left out.
     */
    private static void readToc(String path, String tocPath, String opfDir, List<String> paths, List<EPubChapter> chapters, boolean nav) {
        ZLFile toc = ZLFile.fromPath(path);
        if (toc == null || !toc.exists()) {
            return;
        }
        // The folder part keeps its trailing slash: "OEBPS/toc.ncx" gives "OEBPS/".
        String tocDir = tocPath.substring(0, tocPath.lastIndexOf('/') + 1);
        String opfPrefix = opfDir;
        try (InputStream stream = toc.getInputStream()) {
            XmlPullParser p = parser(stream);
            // level starts at -1, so the first navPoint or ol raises it to 0; Math.max keeps any
            // stray value from going below 0.
            int level = -1;
            // For an NCX the whole document counts until a pageList or navList; for a nav document
            // nothing counts until a toc nav opens.
            boolean inToc = !nav;
            int navDepth = 0;
            StringBuilder title = null;
            String src = null;
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG) {
                    String tag = localName(p.getName()).toLowerCase(Locale.ROOT);
                    if (nav) {
                        if (tag.equals("nav")) {
                            navDepth++;
                            String type = p.getAttributeValue(null, "epub:type");
                            // Only an outermost nav counts, and a nav with no epub:type is
                            // accepted as well as one whose type contains "toc".
                            inToc = navDepth == 1 && (type == null || type.contains("toc"));
                        } else if (inToc && tag.equals("ol")) {
                            level++;
                        } else if (inToc && tag.equals("a")) {
                            src = p.getAttributeValue(null, "href");
                            title = new StringBuilder();
                        }
                    } else if (tag.equals("pagelist") || tag.equals("navlist")) {
                        // Tag names are lowercased, so pageList and navList match here, and their
                        // entries are kept out of the chapters.
                        inToc = false;
                    } else if (tag.equals("navpoint")) {
                        level++;
                    } else if (inToc && tag.equals("text")) {
                        title = new StringBuilder();
                    } else if (inToc && tag.equals("content")) {
                        // In an NCX the chapter is recorded at the content element, which follows
                        // navLabel; resetting title keeps each label to one chapter.
                        src = p.getAttributeValue(null, "src");
                        if (src != null && title != null) {
                            String file = resolve(tocDir, src);
                            // With tocDir "OEBPS/" and src "Text/ch1.xhtml#s", resolving gives
                            // "OEBPS/Text/ch1.xhtml". Stripping opfDir gives "Text/ch1.xhtml",
                            // which is then looked up in the spine paths.
                            String relative = file.startsWith(opfPrefix) ? file.substring(opfPrefix.length()) : file;
                            int index = paths.indexOf(relative);
                            if (index >= 0) {
                                // The chapter's reference keeps src as written, fragment included.
                                addChapter(chapters, title.toString().trim(), src, index, Math.max(level, 0), paths);
                            }
                            title = null;
                        }
                    }
                } else if (e == XmlPullParser.TEXT && title != null) {
                    title.append(p.getText());
                } else if (e == XmlPullParser.END_TAG) {
                    String tag = localName(p.getName()).toLowerCase(Locale.ROOT);
                    if (nav) {
                        if (tag.equals("nav")) {
                            navDepth--;
                            // Closing any nav ends the table of contents.
                            inToc = false;
                        } else if (inToc && tag.equals("ol")) {
                            level--;
                        } else if (inToc && tag.equals("a") && src != null && title != null) {
                            String file = resolve(tocDir, src);
                            String relative = file.startsWith(opfPrefix) ? file.substring(opfPrefix.length()) : file;
                            int index = paths.indexOf(relative);
                            if (index >= 0) {
                                addChapter(chapters, title.toString().trim(), src, index, Math.max(level, 0), paths);
                            }
                            title = null;
                            src = null;
                        }
                    } else if (tag.equals("pagelist") || tag.equals("navlist")) {
                        inToc = true;
                    } else if (tag.equals("navpoint")) {
                        level--;
                    }
                }
            }
        } catch (Exception ignored) {
            // a broken table of contents leaves the chapters read so far
        }
    }
}
