/*
 * Represents one EPUB file as a Book. The static open(String) resolves a path to a ZLFile, tries
 * the file itself and then, for a container, its children, and wraps the first usable one. The
 * file path is stored through setAuthor and later feeds basePath and getBookHash. After
 * init(Context), open() passes the book to the matching format plugin, and setters for identifier,
 * cover path, authors and tags let the reading code fill in metadata. setChapters keeps an ordered
 * chapter list plus an index by HTML file index, which other classes query through
 * getChapterByHtmlIndex.
 */
package format.epub.common.book;

import android.content.Context;
import android.util.SparseArray;

import com.ixlefen.reader.engine.model.Book;
import com.ixlefen.reader.engine.utils.StringUtils;

import format.epub.common.bookmodel.OpfFileModel;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.filesystem.ZLFile;
import format.epub.common.filesystem.ZLPhysicalFile;
import format.epub.common.formats.FormatPlugin;
import format.epub.common.formats.PluginCollection;
import format.epub.common.utils.MiscUtil;

import java.util.ArrayList;
import java.util.List;

public class EPubBook extends Book implements IEPubBook{

	private final String basePath;
	private String identifier;
	private String coverPath;
	private transient List<Author> authors;

	private transient List<Tag> tags;
	private final transient ZLFile zlFile;
	private OpfFileModel opfFileModel;

	private final List<EPubChapter> chapters = new ArrayList<>();

	/**
	 * Maps an HTML file index to the last chapter in list order that uses it; setChapters rebuilds
	 * it.
	 */
	private final SparseArray<EPubChapter> chaptersByHtmlIndex = new SparseArray<>();

	/**
	 * The path is stored with setAuthor, so getAuthor returns it; basePath keeps everything up to
	 * and including the last '/', e.g. "/books/a.epub" gives "/books/".
	 */
	private EPubBook(final ZLFile zlFile) {
		this.zlFile = zlFile;
		setAuthor(zlFile.getPath());
		setReadOffset(zlFile.getReadOffset());
		basePath = getAuthor().substring(0, getAuthor().lastIndexOf('/') + 1);
	}

	/**
	 * Returns null when the path resolves to no ZLFile, or when neither the file nor any child of
	 * a container passes tryCreate; otherwise returns the first candidate that passes.
	 */
	public static EPubBook open(String fileName) {


		ZLFile file = ZLFile.fromPath(fileName);
		if (file == null) {
			return null;
		}

		EPubBook book = tryCreate(file);
		if (book != null) {
			return book;
		}
		if (file.isContainer()) {
			for (ZLFile ch : file.children()) {
				book = tryCreate(ch);
				if (book != null) {
					return book;
				}
			}
		}
		return null;
	}

	/**
	 * Rejects null and files whose physical file is known but does not exist; a file with no
	 * physical file is still accepted.
	 */
	private static EPubBook tryCreate(ZLFile file) {
		if (file == null) {
			return null;
		}

		final ZLPhysicalFile physicalFile = file.getPhysicalFile();
		if ((physicalFile != null) && !physicalFile.exists()) {
			return null;
		}

		return new EPubBook(file);
	}

	/**
	 * Keeps authors unique by equals and creates the list on first use; null is ignored.
	 */
	private void addAuthor(Author author) {
		if (author == null) {
			return;
		}
		if (authors == null) {
			authors = new ArrayList<>();
			authors.add(author);
		} else if (!authors.contains(author)) {
			authors.add(author);
		}
	}

	/**
	 * False when PluginCollection has no plugin for this file; otherwise the plugin's readBook
	 * result decides.
	 */
	public boolean canReadWith(Context context) {
		final FormatPlugin plugin = PluginCollection.getInstance(context).getPlugin(zlFile);
		if (plugin == null) {
			return false;
		}
		return plugin.readBook(this);
	}


	private transient Context context;
	private final EPubBookSettings settings = new EPubBookSettings();

	@Override
	public EPubBookSettings getSettings() {
		return settings;
	}

	/** Keeps the context that open() reads the book's description with. */
	public void init(Context context) {
		this.context = context;
	}

	/** Reads the book's description through its format plugin (see canReadWith). */
	public boolean open() {
		return canReadWith(context);
	}

	public void setOpfFileModel(OpfFileModel opfFileModel) {
		this.opfFileModel = opfFileModel;
	}

	@Override
	public OpfFileModel getOpfFileModel() {
		return opfFileModel;
	}

	/**
	 * Joins the decimal String.hashCode of the stored path with what
	 * StringUtils.getFileNameWithoutExtension returns for it; BookModel copies this value once, at
	 * construction.
	 */
	@Override
	public String getBookHash() {
		return getAuthor().hashCode() + StringUtils.getFileNameWithoutExtension(getAuthor());
	}
	@Override
	public void setChapters(List<EPubChapter> chapters) {
		// The argument's elements are copied into this book's own list, so later changes to the
		// argument list do not reach it.
		this.chapters.clear();
		this.chapters.addAll(chapters);
		chaptersByHtmlIndex.clear();
		// Walking backwards makes the first entry stored for an HTML index the last chapter in
		// list order, and every non-null chapter takes that chapter's id as its package ID.
		// Example: htmlIndex values 3, 3, 5 with ids 10, 11, 12 map 3 to chapter 11 and 5 to
		// chapter 12, and chapters 10 and 11 both get package ID 11.
		for (int i = this.chapters.size()-1; i >= 0;i--){
			EPubChapter chapter = chapters.get(i);
			if (chapter!=null){
				if (chaptersByHtmlIndex.get(chapter.getHtmlIndex())==null){
					chaptersByHtmlIndex.put(chapter.getHtmlIndex(), chapter);
				}
				chapter.setChapterPackageID(chaptersByHtmlIndex.get(chapter.getHtmlIndex()).getChapterId());
			}
		}
	}

	@Override
	public void setIdentifier(String identifier) {
		if (MiscUtil.isEqual(this.identifier, identifier)) {
			return;
		}
		this.identifier = identifier;
	}

	@Override
	public EPubChapter getChapterByHtmlIndex(int htmlIndex) {
		return chaptersByHtmlIndex.get(htmlIndex);
	}

	/**
	 * An equal value returns early; a new value is also passed to setBookName, so the book name
	 * follows the cover path.
	 */
	@Override
	public void setCoverPath(String coverPath) {
		if (MiscUtil.isEqual(this.coverPath, coverPath)) {
			return;
		}
		this.coverPath = coverPath;
		setBookName(coverPath);
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public ZLFile getZlFile() {
		return zlFile;
	}

	/**
	 * An empty sort key makes parseAuthor derive the key from the last word.
	 */
	@Override
	public void addAuthorName(String authorName) {
		parseAuthor(authorName, "");
	}

	@Override
	public void addTagName(String tagName) {
		// Tag.intern returns the shared instance, or null for a blank name, which attachTag skips.
		attachTag(Tag.intern(null, tagName));
	}


	@Override
	public List<EPubChapter> getChapters() {
		return this.chapters;
	}

	@Override
	public String getAuthor() {
		return super.getAuthor();
	}

	public void reset() {
	}

	/**
	 * Blank names are dropped. With no sort key, the last space-separated word becomes the key and
	 * the spaces before it collapse to one, e.g. "John  Smith" gives name "John Smith" and key
	 * "Smith"; a single word is its own key.
	 */
	public void parseAuthor(String authorNames, String sortKey) {
		authorNames = authorNames.trim();
		if (authorNames.length() == 0) {
			return;
		}

		sortKey = sortKey.trim();
		if (sortKey.length() == 0) {
			final int index = authorNames.lastIndexOf(' ');
			if (index == -1) {
				sortKey = authorNames;
			} else {
				sortKey = authorNames.substring(index + 1);
				int len = index;
				while ((len >= 0) && (authorNames.charAt(len) == ' ')) {
					--len;
				}
				authorNames = authorNames.substring(0, len + 1) + ' ' + sortKey;
			}
		}
		addAuthor(new Author(authorNames, sortKey));
	}

	/**
	 * Adds a non-null tag once and creates the list on first use; because tags are interned,
	 * contains finds repeats.
	 */
	public void attachTag(Tag tag) {
		if (tag != null) {
			if (tags == null) {
				tags = new ArrayList<Tag>();
			}
			if (!tags.contains(tag)) {
				tags.add(tag);
			}
		}
	}
}
