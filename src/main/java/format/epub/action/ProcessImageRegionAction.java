/*
 * Reports taps on image regions. accept keeps the region when it is an image region. onSingleTap
 * takes the region's first area and calls exactly one listener method. It prefers a non-blank
 * link, then a source, then alt text, and otherwise reports a plain tap. Drags are ignored.
 */
package format.epub.action;

import format.epub.view.ZLTextElementArea;
import format.epub.view.ZLTextElementRegion;
import format.epub.view.ZLTextImageElement;
import format.epub.view.ZLTextImageRegion;

import java.util.List;

public class ProcessImageRegionAction implements IElementRegionActionProcess {

	public interface ImageActionListener {
		void onImageTapped(ZLTextImageElement imageElement, ZLTextElementArea elementArea);
		
		void onImageLink(ZLTextImageElement imageElement, ZLTextElementArea elementArea, String link);
		
		void onImageAlt(ZLTextImageElement imageElement, ZLTextElementArea elementArea, String alt);
		
		void onImageSource(ZLTextImageElement imageElement, ZLTextElementArea elementArea, String src);
	}
	private final ImageActionListener listener;
	/**
	 * The last accepted image region; a rejected region leaves it unchanged.
	 */
	private ZLTextImageRegion imageRegion;
	
	public ProcessImageRegionAction(ImageActionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean accept(ZLTextElementRegion region) {
		if (region instanceof ZLTextImageRegion) {
			imageRegion = (ZLTextImageRegion) region;
			return true;
		}
		return false;
	}

	@Override
	public void onSingleTap(float x, float y) {
		if (listener != null) {
			if (imageRegion != null) {
				List<ZLTextElementArea> list = imageRegion.getAreas();
				// A region with no areas reports nothing, because each callback needs an area.
				if (list.size() > 0) {
					ZLTextElementArea elementArea = list.get(0);
					ZLTextImageElement imageElement = imageRegion.imageElement;
					// A link made only of whitespace counts as absent, so the source check runs
					// next.
					if (imageElement.link != null && imageElement.link.trim().length() > 0){
						listener.onImageLink(imageElement, elementArea, imageElement.link);
					} else if (imageElement.hasSource()) {
						listener.onImageSource(imageElement, elementArea, imageElement.source);
					} else if (imageElement.hasAlt()) {
						listener.onImageAlt(imageElement, elementArea, imageElement.getAlt());
					} else {
						listener.onImageTapped(imageElement, elementArea);
					}
				}
			}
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
