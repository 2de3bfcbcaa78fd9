/*
 * Forwards drags inside preformatted blocks to a move listener. accept succeeds only when a
 * listener exists and any area of the region has text type 1; it does not store the region.
 * Because canMove is always true, the manager sends every later move to onDrag, which passes the
 * deltas through. Taps are ignored.
 */
package format.epub.action;

import format.epub.view.ZLTextElementArea;
import format.epub.view.ZLTextElementRegion;

import java.util.List;

public class ProcessPreBlockRegionAction implements IElementRegionActionProcess {
	public interface OnProBlockMoveListener {
		void onMove(int sx, int sy);
	}

	private final OnProBlockMoveListener moveListener;

	public ProcessPreBlockRegionAction(OnProBlockMoveListener l) {
		this.moveListener = l;
	}

	@Override
	public boolean accept(ZLTextElementRegion region) {
		if (region != null && moveListener != null) {
			List<ZLTextElementArea>areas = region.getAreas();
			for (ZLTextElementArea area:areas) {
				// text type 1 marks a pre block area
				if (area.getTextType() == 1) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onSingleTap(float x, float y) {

	}

	@Override
	public void onDrag(float x, float y, int sx, int sy) {
		if (moveListener != null) {
			// sx and sy are the deltas the manager computed since the previous move, not totals
			// from the down point.
			moveListener.onMove(sx, sy);
		}
	}

	@Override
	public boolean canMove(ZLTextElementRegion region) {
		return true;
	}
}
