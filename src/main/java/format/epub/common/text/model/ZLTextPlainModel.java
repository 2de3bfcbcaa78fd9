/*
 * Text model whose paragraph data comes from CharStorage lookups. Character counts are read from
 * the stored flag, and getParagraph builds a plain paragraph when the stored kind is 0 and a
 * special paragraph for any other kind.
 */
package format.epub.common.text.model;

public
class ZLTextPlainModel implements ZLTextModel, ZLTextStyleEntry.Feature {

	protected String id;

	protected int paragraphCount;

	protected CharStorage storage;

	public final String getId() {
		return id;
	}

	public final int getCharCountUpTo(int paragraphIndex) {
		try {
			// The index is clamped to 0..paragraphCount-1, and any exception during the lookup
			// yields 0.
			return storage.getFlag(Math.max(Math.min(paragraphIndex, paragraphCount - 1), 0)).charCount;
		} catch (Exception e) {
			return 0;
		}
	}

	public final ZLTextParagraph getParagraph(int paragraphIndex) {
		final ZLParagraphFlag flag = storage.getFlag(paragraphIndex);
		return
			flag.kind == 0
			? new ZLTextParagraphImpl(this, paragraphIndex)
			: new ZLTextSpecialParagraphImpl(flag.kind, this, paragraphIndex);
	}

	public final int getParagraphCount() {
		return paragraphCount;
	}

	public final class EntryIteratorImpl implements ZLTextParagraph.EntryIterator {

	}
}
