/*
 * Handles taps on hyperlink regions and turns link strings into reader positions. accept keeps the
 * region when it is a hyperlink region, and a later onSingleTap sends that region's target to the
 * listener. Type 1 links go to onLinkOpen and type 2 links to onLinkClick. The static
 * resolveHyperlink splits a link at '#'. Links into another file resolve through the OPF model to
 * the start of that chapter plus the anchor. Anchors in the current file resolve through that
 * file's label table to a paragraph position. Drags are ignored, and canMove is always false.
 */
package format.epub.action;

import android.text.TextUtils;

import com.ixlefen.reader.engine.QTextPosition;

import format.epub.common.bookmodel.BookModel;
import format.epub.common.bookmodel.OpfFileModel;
import format.epub.common.bookmodel.XHtmlFileModel;
import format.epub.common.utils.EPubPosUtil;
import format.epub.view.ZLTextElementRegion;
import format.epub.view.ZLTextHyperlinkRegion;

public class ProcessHyperlinkRegionAction implements IElementRegionActionProcess {

	public interface HyperLinkActionListener {
		void onLinkClick(String link);
		
		void onLinkOpen(String link);
	}
	
	private final HyperLinkActionListener listener;
	/**
	 * Keeps the last accepted hyperlink region; a rejected region does not clear it.
	 */
	private ZLTextHyperlinkRegion hyperlinkRegion;
	
	public ProcessHyperlinkRegionAction(HyperLinkActionListener listener) {
		this.listener = listener;
		
	}
	
	/**
	 * Returns null when no current file model is given, or when an in-file anchor has no usable
	 * label.
	 */
	public static QTextPosition resolveHyperlink(OpfFileModel opfFileModel,
			XHtmlFileModel hyperlinkFileLoadableObject,
			final String link) {
		String linkPath;
		QTextPosition textPosition = null;
		
		if (hyperlinkFileLoadableObject != null) {
			final int index = link.indexOf('#');
			// A link with no '#', or with '#' as its last character, is used whole as the file
			// path with no anchor; "ch2.xhtml" is an example.
			if ((index < 0) || (index + 1 == link.length())) {
				linkPath = link;
				textPosition = buildTextPosition(opfFileModel, linkPath, null);
			} else {
				linkPath = link.substring(0, index);
				// The part before '#' is treated as another file unless it ends with the current
				// file's name or is "0". For example, "text/ch3.xhtml#note1" seen from ch2
				// resolves to file "text/ch3.xhtml" with anchor "note1".
				if (!linkPath.endsWith(hyperlinkFileLoadableObject.getFileName())
						&& !"0".equals(linkPath)) {
					textPosition = buildTextPosition(opfFileModel,
							link.substring(0, index), link.substring(index + 1));
				} else {
					BookModel.Label label = hyperlinkFileLoadableObject
							.getLabel(link.substring(index + 1));
					// Only labels whose id is null are converted; any other label gives null.
					if (label != null && label.id == null) {						
						QTextPosition qPos = new QTextPosition();
						
						// The absolute offset packs the chapter index, the label's paragraph,
						// label.extra and 0.
						long offset = EPubPosUtil.makePosition(
								hyperlinkFileLoadableObject.getChapterIndex(), label.paragraphIndex,
								label.extra, 0);
						qPos.setAbsoluteOffset(offset);
						
						// The relative offset counts the characters before the label's paragraph,
						// up to paragraphIndex - 1; for paragraph 0 the argument is -1.
						offset = hyperlinkFileLoadableObject.textModel
								.getCharCountUpTo(label.paragraphIndex - 1); 
						qPos.setRelativeOffset(hyperlinkFileLoadableObject.getChapterIndex(), offset);
						
						return qPos;
						
					} else {
						return null;
					}
				}
			}
		}
		return textPosition;
	}
	

	
	/**
	 * Always returns a position object. Offsets are set only when the suffix matches a spine path,
	 * and the anchor is set whenever it is non-empty, even if no file matched.
	 */
	private static QTextPosition buildTextPosition(OpfFileModel opfFileModel,
			String fileSuffix, String specialAnchor) {
		QTextPosition qBookPos = new QTextPosition();

		if (opfFileModel != null) {
			String filePath = opfFileModel.findPathBySuffix(fileSuffix);
			if (!TextUtils.isEmpty(filePath)) {
				int chapterIdx = opfFileModel.indexOfPath(filePath);
				// Points at the start of the chapter: paragraph 0 and relative offset 0.
				long offset = EPubPosUtil.makePosition(chapterIdx, 0, 0, 0);
				qBookPos.setAbsoluteOffset(offset);
				qBookPos.setRelativeOffset(chapterIdx, 0L);
			}

			if (!TextUtils.isEmpty(specialAnchor)) {
				qBookPos.setSpecialAnchor(specialAnchor);
			}
			
		}
		return qBookPos;
	}
	
	
	@Override
	public boolean accept(ZLTextElementRegion region) {
		if (region instanceof ZLTextHyperlinkRegion) {
			hyperlinkRegion = (ZLTextHyperlinkRegion) region;
			return true;
		}
		return false;
	}

	@Override
	public void onSingleTap(float x, float y) {
		if (hyperlinkRegion != null) {
			// Hyperlink type 1 opens the link and type 2 reports a click; other types do nothing.
			switch(hyperlinkRegion.hyperlink.type){
			case 1:
				if(listener != null) {
					notifyLinkOpen(hyperlinkRegion.hyperlink.target, listener);
				}
				break;
			case 2:
				notifyLinkClick(hyperlinkRegion.hyperlink.target);
				break;
			default:
				break;
			}
		}
	}

	private void notifyLinkOpen(String link, HyperLinkActionListener listener) {
		listener.onLinkOpen(link);
	}

	private void notifyLinkClick(String link) {
		if(listener != null) {
			listener.onLinkClick(link);
		}
	}

	@Override
	public void onDrag(float x, float y, int sx, int sy) {
		
	}

	@Override
	public boolean canMove(ZLTextElementRegion region) {
		return false;
	}
}
