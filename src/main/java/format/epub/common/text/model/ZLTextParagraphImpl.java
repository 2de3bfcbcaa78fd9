/*
 * Plain paragraph bound to a model and an index; its kind is always 0, and
 * ZLTextSpecialParagraphImpl overrides that.
 */
package format.epub.common.text.model;

class ZLTextParagraphImpl implements ZLTextParagraph {
	private final ZLTextModel model;
	private final int index;

	ZLTextParagraphImpl(ZLTextModel model, int index) {
		this.model = model;
		this.index = index;
	}

	@Override
	public byte getKind() {
		return 0;
	}
}
