/*
 * Pairs a line type with its drawer and optional line-break parameters; all three are set in the
 * constructor and there are no setters.
 */
package format.txt;

import androidx.annotation.Nullable;

import format.txt.draw.textline.linedraw.ILineDrawer;
import format.txt.layout.LineBreakParams;

public class TextLineConfiguration {
	private int lineType;
	private ILineDrawer drawer;
	@Nullable
	private LineBreakParams breakParams;

	public TextLineConfiguration(int lineType, @Nullable LineBreakParams breakParams, ILineDrawer drawer) {
		this.lineType = lineType;
		this.breakParams = breakParams;
		this.drawer = drawer;
	}

	@Nullable
	public LineBreakParams getBreakParams() {
		return breakParams;
	}

	public ILineDrawer getDrawer() {
		return drawer;
	}

	public int getLineType() {
		return lineType;
	}
}
