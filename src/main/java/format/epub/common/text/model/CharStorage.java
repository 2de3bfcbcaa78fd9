/*
 * Looks up the flag record for one paragraph by its index.
 */
package format.epub.common.text.model;

public interface CharStorage {
	ZLParagraphFlag getFlag(int paragraphIndex);
}
