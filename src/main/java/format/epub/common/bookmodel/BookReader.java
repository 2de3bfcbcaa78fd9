/*
 * Turns parser callbacks into entries of a writable text model and nodes of the table of contents.
 * Text is buffered in textBuffer and flushed before controls, spaces, hyperlinks, styles and
 * images and on endParagraph, so these entries keep document order. Recorded control bytes and the
 * active hyperlink are replayed at the start of each new paragraph, so formatting carries across
 * paragraph breaks. switchToMainModel must run first: until a model is current, beginParagraph
 * opens nothing and the paragraph-guarded calls do nothing. TOC entries nest through endTocEntry
 * and popTocEntry, which take their titles from titleBuilder.
 */
package format.epub.common.bookmodel;

import format.epub.common.formats.css.StyleSheetParserWithCache;
import format.epub.common.formats.css.StyleSheetTable;
import format.epub.common.image.ZLImage;
import format.epub.common.text.model.ZLTextModel;
import format.epub.common.text.model.ZLTextStyleEntry;
import format.epub.common.text.model.ZLTextWritableModel;
import format.epub.common.text.model.entry.ZLVideoEntry;
import format.epub.common.utils.ZLArrayUtils;

import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.Map;

public class BookReader {
	private final StringBuilder titleBuilder = new StringBuilder();
	public final BookModel bookModel;
	private final Map<String,StyleSheetTable> styleSheets = new HashMap<String, StyleSheetTable>();
	private final Map<String,StyleSheetParserWithCache> styleSheetParsers = new HashMap<String,StyleSheetParserWithCache>();

	private TOCTree currentTocTree = null;
	private ZLTextWritableModel currentModel = null;
	/**
	 * Kind of the active hyperlink; together with hyperlinkId it is re-added to each new paragraph
	 * until a closing control of this kind arrives.
	 */
	private byte hyperlinkKind;
	private boolean paragraphOpen = false;
	private boolean hasText = false;
    private boolean collectingTitle = false;
	/**
	 * Pending text not yet written to the model; textLength counts the chars in use.
	 */
	private char[] textBuffer;
	private int textLength;
	/**
	 * Control bytes replayed as opening controls at each beginParagraph; the array doubles from 20
	 * when full.
	 */
	private byte[] controlBytes;
	private int controlCount;
	private String hyperlinkId;
	/**
	 * Set by text, images and video, and cleared when a break paragraph is added; it decides
	 * whether leading whitespace is trimmed and whether a break is added.
	 */
	private boolean afterText;
	private CharsetDecoder decoder;

	private final byte[] decodeBuffer = new byte[4];

	public BookReader(BookModel model) {
		textBuffer = new char[4096];
		controlBytes = new byte[20];
		hyperlinkId = "";
		afterText = false;
		bookModel = model;
		currentTocTree = bookModel.tocTree;
	}

	public final void breakParagraphKind6() {
		breakParagraphOfKind((byte) 6);
	}

	private final void breakParagraphOfKind(byte kind) {
		// Adds a paragraph of this kind only when content came since the last break and the last
		// existing paragraph is of another kind, so two kind-6 breaks in a row add one paragraph.
		if ((currentModel != null) && afterText) {
			final int count = currentModel.getParagraphCount();
			if ((count > 0) && (currentModel.getParagraph(count - 1).getKind() != kind)) {
				currentModel.addParagraph(kind);
				afterText = false;
			}
		}
	}

	private final void flushText() {
		// Writes the whole buffer as one text entry, then resets the decoder if one is set.
		if (textLength > 0) {
			currentModel.addText(textBuffer, 0, textLength);
			textLength = 0;
			if (decoder != null) {
				decoder.reset();
			}
		}
	}

	public boolean hasText() {
		return hasText;
	}

	public final boolean isParagraphOpen() {
		return paragraphOpen;
	}

	public final void appendControlByte(byte control) {
		byte[] buf = controlBytes;
		// A full buffer doubles, e.g. the 21st byte moves storage from 20 to 40 bytes.
		if (buf.length == controlCount) {
			buf = ZLArrayUtils.copyBytes(buf, controlCount, controlCount << 1);
			controlBytes = buf;
		}
		buf[controlCount++] = control;
	}

	public final void switchToMainModel() {
		if ((currentModel == null) || (currentModel == bookModel.textModel)) {
			currentModel = (ZLTextWritableModel) bookModel.textModel;
			return;
		}

		// A different current model is flushed before being replaced; the main model is not
		// flushed here.
		currentModel.flush();
		currentModel = (ZLTextWritableModel) bookModel.textModel;
	}

	public final void setTocLabel(String label) {
		if (currentTocTree != null) {
			currentTocTree.setLabel(label);
		}
	}

	public final void setTocLevel(int level) {
		if (currentTocTree != null) {
			currentTocTree.setLevel(level);
		}
	}

	public final void addSpace(boolean allowBreak) {
		flushText();
		currentModel.addSpace(allowBreak);
	}

    public final void appendTitleText(final char[] ch) {
        appendTitleText(ch, 0, ch.length);
    }

    public final void appendTitleText(final char[] ch, int offset, int length) {
        // Ignored while no TOC node is current.
        if ((length == 0) || (currentTocTree == null)) {
            return;
        }
        titleBuilder.append(ch, offset, length);
    }

	public final void addControl(byte b, boolean isStart) {
		if (paragraphOpen) {
			flushText();
			currentModel.addControl(b, isStart);
		}
		// A closing control that matches the active hyperlink kind ends the hyperlink, so
		// beginParagraph stops re-adding it; this runs even when no paragraph is open.
		if (!isStart && (hyperlinkId.length() != 0)) {
			if (b == hyperlinkKind) {
				hyperlinkId = "";
			}
		}
	}

	public final void addText(char[] ch) {
		addText(ch, 0, ch.length, false);
	}

	public final void addText(char[] ch, int offset, int length, boolean direct) {
		if (!paragraphOpen || (length == 0)) {
			return;
		}
		// Until afterText is set, leading whitespace is dropped, e.g. "  Hi" adds "Hi", and text
		// that is all whitespace adds nothing.
		if (!collectingTitle && !afterText) {
			for (; (length > 0) && Character.isWhitespace(ch[offset]); --length, ++offset) {
			}
			if (length == 0) {
				return;
			}
		}
		hasText = true;
		int oldLength;
		// Direct text skips the buffer only when nothing is pending and no title is being
		// collected; otherwise it is appended so it keeps its order with the buffered text.
		if (!direct || (textLength != 0) || collectingTitle) {
			oldLength = textLength;
			final int newLength = oldLength + length;
			if (textBuffer.length < newLength) {
				textBuffer = ZLArrayUtils.copyChars(textBuffer, oldLength, newLength);
			}
			System.arraycopy(ch, offset, textBuffer, oldLength, length);
			textLength = newLength;
			// Title collection copies the same chars into titleBuilder and leaves afterText
			// unchanged.
			if (collectingTitle) {
                appendTitleText(textBuffer, oldLength, length);
			}
		} else {
			currentModel.addText(ch, offset, length);
		}
		if (!collectingTitle) {
			afterText = true;
		}
	}

	public final void addEmptyLines(short lines) {
		if (paragraphOpen) {
			currentModel.addEmptyLines(lines);
		}
	}

	public final void addFixedSpace(short space) {
		if (paragraphOpen) {
			currentModel.addFixedSpace(space);
		}
	}


	public final void addInlineImage(String id, short index) {
		if (currentModel != null) {
			afterText = true;
			if (paragraphOpen) {
				flushText();
				currentModel.addImageEntry(id, index);
			} else {
				// With no open paragraph the image gets a paragraph of its own, wrapped in control
				// 38 opened and closed, and that paragraph is closed again.
				beginParagraph((byte)0);
				currentModel.addControl((byte) 38, true);
				currentModel.addImageEntry(id, index);
				currentModel.addControl((byte) 38, false);
				endParagraph();
			}
		}
	}

	/**
	 * Kind 37 yields flag 2; any other kind yields 1.
	 */
	private static byte hyperlinkFlag(byte kind) {
		return (kind == 37 ? (byte) 2 : (byte) 1);
	}

	public final void addHyperlink(byte kind, String id) {
		if (paragraphOpen) {
			flushText();
			currentModel.addHyperlink(kind, hyperlinkFlag(kind), id);
		}
		// Kept even when no paragraph is open, so the next beginParagraph applies it.
		hyperlinkKind = kind;
		hyperlinkId = id;
	}

	public final void addLabel(String id) {
		final ZLTextModel model = currentModel;
		if (model != null) {
			// With an open paragraph the label points at it (count - 1); otherwise it points at
			// the next paragraph to be added, e.g. 5 paragraphs give 4 or 5.
			int paragraphNumber = model.getParagraphCount();
			if (paragraphOpen) {
				paragraphNumber -= 1;
			}
			bookModel.addLabel(id, model, paragraphNumber, textLength);
		}
	}

	public final void addImage(String id, ZLImage image) {
		bookModel.addImage(id, image);
	}

	public final void addImageEntry(String id, short index) {
		if (currentModel != null) {
			afterText = true;
			if (paragraphOpen) {
				flushText();
				currentModel.addImageEntry(id, index);
			} else {
				// Outside a paragraph the image is placed alone in a new paragraph wrapped by
				// control 10.
				beginParagraph((byte)0);
				currentModel.addControl((byte) 10, true);
				currentModel.addImageEntry(id, index);
				currentModel.addControl((byte) 10, false);
				endParagraph();
			}
		}
	}

	public final void addSpaceIfOpen(boolean allowBreakAtNBSpace) {
		if (paragraphOpen) {
			flushText();
			currentModel.addSpace(allowBreakAtNBSpace);
		}
	}

	public final void addStyle(ZLTextStyleEntry entry, int decoration) {
		if (paragraphOpen) {
			flushText();
			currentModel.addStyle(entry, decoration);
		}
	}

	public final void addStyleClose() {
		if (paragraphOpen) {
			flushText();
			currentModel.addStyleClose();
		}
	}

	public void addVideo(ZLVideoEntry entry) {
		if (currentModel != null) {
			afterText = true;
			// The video sits alone in its own paragraph: any open paragraph is closed first and
			// the new one is closed afterwards.
			endParagraph();
			beginParagraph();
			currentModel.addVideo(entry);
			endParagraph();
		}
	}

	/**
	 * Uses the main text model, so it acts only while that model is current.
	 */
	public final void endTocEntry(int contentEnd) {
		endTocEntry(bookModel.textModel, contentEnd);
	}

	/**
	 * Acts only when the given model is current. A contentEnd of -1 means the current paragraph
	 * count. A node other than the root gets the collected title, or "..." if it has none; for the
	 * root the collected text is discarded. A new child node then becomes current, so each call nests one
	 * level deeper until popTocEntry.
	 */
	public final void endTocEntry(ZLTextModel myModel, int contentEnd) {
		if (currentModel == myModel) {
			if (contentEnd == -1) {
				contentEnd = currentModel.getParagraphCount();
			}
			final TOCTree tocTree = currentTocTree;
			if (tocTree != bookModel.tocTree) {
				if (titleBuilder.length() > 0) {
					tocTree.setTitle(titleBuilder.toString());
					titleBuilder.delete(0, titleBuilder.length());
				} else if (tocTree.getTitle() == null) {
					tocTree.setTitle("...");
				}
			} else {
				titleBuilder.delete(0, titleBuilder.length());
			}
			// The new node starts at contentEnd, e.g. -1 with 12 paragraphs points it at paragraph
			// 12, the next one to be added.
			final TOCTree child = new TOCTree(tocTree);
			child.setReference(currentModel, contentEnd);
			currentTocTree = child;
		}

	}

	public final void beginParagraph() {
		beginParagraph((byte)0);
	}

	public final void beginParagraph(byte kind) {
		// Closes any open paragraph first, so its buffered text is written there and not into the
		// new one.
		endParagraph();
		final ZLTextWritableModel model = currentModel;
		if (model != null) {
			model.addParagraph(kind);
			final byte[] cb = controlBytes;
			final int cc = controlCount;
			// Every recorded control is reopened, then the active hyperlink, so styling continues
			// into the new paragraph.
			for (int i = 0; i < cc; ++i) {
				model.addControl(cb[i], true);
			}	
			if (hyperlinkId.length() != 0) {
			
				model.addHyperlink(hyperlinkKind, hyperlinkFlag(hyperlinkKind), hyperlinkId);
			}
			// Stays false when no model is current.
			paragraphOpen = true;
		}
	}
	
	/**
	 * The root only discards the collected title and remains current; any other node gets its
	 * title and its parent becomes current.
	 */
	public final void popTocEntry() {
		TOCTree currentTree = currentTocTree;
		if (currentTree == bookModel.tocTree) {
			titleBuilder.delete(0, titleBuilder.length());
			return;
		}
		if (titleBuilder.length() > 0) {
			currentTree.setTitle(titleBuilder.toString());
			titleBuilder.delete(0, titleBuilder.length());
		} else if (currentTree.getTitle() == null) {
			currentTree.setTitle("...");
		}
		currentTocTree = currentTree.parent;
	}

	public final void endParagraph() {
		if (paragraphOpen) {
			// Flushing before closing keeps the buffered text in this paragraph; hasText resets
			// for the next one.
			flushText();
			paragraphOpen = false;
			hasText = false;
		}
	}

	/**
	 * Requires a current model, so call it after switchToMainModel.
	 */
	public final ZLTextStyleEntry getCurrentStyle() {
		return currentModel.getCurrentStyle();
	}


	public final void breakParagraphKind4() {
		breakParagraphOfKind((byte) 4);
	}

}
