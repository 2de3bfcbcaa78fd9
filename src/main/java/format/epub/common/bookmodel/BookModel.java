/*
 * Holds the state shared by a parsed book: the main text model, the root of the table of contents,
 * anchor labels, an image map and a table of text models by id. BookReader writes into it through
 * the package-private addLabel and addImage while content is parsed, and subclasses create
 * textModel. bookHash is copied from the book once, in the constructor.
 */
package format.epub.common.bookmodel;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.config.FormatRenderConfig;

import format.epub.common.book.IEPubBook;
import format.epub.common.chapter.EPubChapterParseCallback;
import format.epub.common.image.ZLImage;
import format.epub.common.image.ZLImageMap;
import format.epub.common.text.model.ZLTextModel;

import java.util.HashMap;

public abstract class BookModel {
	public final IEPubBook book;
	public ZLTextModel textModel;
	public final TOCTree tocTree = new TOCTree();

	/**
	 * Maps an anchor id to the text model id and paragraph where it appears; a later label with
	 * the same id replaces the earlier one.
	 */
	protected HashMap<String, Label> labels = new HashMap<String, Label>();

	protected final ZLImageMap imageMap = new ZLImageMap();

	protected final HashMap<String, ZLTextModel> textModels = new HashMap<String, ZLTextModel>();
	protected String bookHash;

	protected FormatRenderConfig renderConfig;

	@Nullable
	private Context context;

	private EPubChapterParseCallback parseCallback;

	protected BookModel(@Nullable Context context, IEPubBook book,
			FormatRenderConfig renderConfig) {
		this.context = context;
		this.book = book;
		this.bookHash = book.getBookHash();
		this.renderConfig = renderConfig;
	}

	/**
	 * Only the model id and the paragraph number are kept; elementIndex is not stored.
	 */
	void addLabel(String id, ZLTextModel textModel, int paragraphNumber, int elementIndex) {
		labels.put(id, new Label(textModel.getId(), paragraphNumber));
	}

	void addImage(String id, ZLImage image) {
		imageMap.put(id, image);
	}

	public IEPubBook getBook() {
		return book;
	}

	public EPubChapterParseCallback getParseCallback() {
		return this.parseCallback;
	}

	public FormatRenderConfig getRenderConfig() {
		return renderConfig;
	}

	public Label getLabel(String id) {
		return labels.get(id);
	}

	public String getBookDir() {
		return book.getZlFile().getPath();
	}


	/**
	 * Returns 0 for an unknown id, so a missing anchor reads as paragraph 0.
	 */
	public int getLabelParagraphIndex(String newChapterHtml) {
		Label label = getLabel(newChapterHtml);
		if (label!=null){
			return label.paragraphIndex;
		}
		return 0;
	}

	public static final class Label {
		public final String id;
		public final int paragraphIndex;
		public int extra;

		public Label(String id, int paragraphNumber) {
			this.id = id;
			this.paragraphIndex = paragraphNumber;
		}
		
		public Label(String id, int paragraphNumber, int extra) {
			this.id = id;
			this.paragraphIndex = paragraphNumber;
			this.extra = extra;
		}

	}

}
