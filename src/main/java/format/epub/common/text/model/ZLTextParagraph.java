/*
 * Paragraph contract that exposes only a kind byte, with empty nested Entry, EntryIterator and
 * Kind types.
 */
package format.epub.common.text.model;

public interface ZLTextParagraph {

	interface Entry {
	}

	interface EntryIterator {
	}

	interface Kind {
	}

	byte getKind();
}
