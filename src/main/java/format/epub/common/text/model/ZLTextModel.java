/*
 * Read access to a text model: its id, its paragraph count, a paragraph by index and a cumulative
 * character count.
 */
package format.epub.common.text.model;

public interface ZLTextModel {
	
	public String getId();

	public int getParagraphCount();

	public ZLTextParagraph getParagraph(int index);

	public int getCharCountUpTo(int paragraph);
}
