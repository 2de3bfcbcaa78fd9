/*
 * Plain record of one paragraph's start, end, line count, character count and kind.
 */
package format.epub.common.text.model;

public class ZLParagraphFlag {
	int start;
	int end;
	int lines;
	int charCount;
	byte kind;
}
