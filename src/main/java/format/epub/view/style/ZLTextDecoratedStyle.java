/*
 * Resolves and caches a text style's values on top of a parent chain rooted in a ZLTextBaseStyle,
 * and builds a decorated box from rectangles collected for it. Every metric-dependent value is
 * filled in one pass by updateStyleValues. Each metric getter starts that pass when it receives
 * metrics not equal to the last ones. Font flags, family and line spacing are filled once, on
 * first use. Subclasses supply the resolve methods; each one receives the resolved font size as
 * its context width. Callers add rectangles with addRect, may set box edges, then read
 * getBoundingBox for the inset-expanded union.
 */
package format.epub.view.style;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import format.epub.common.formats.css.StyleSheetTable;
import format.epub.common.text.model.ZLTextMetrics;
import format.epub.view.ZLTextHyperlink;
import format.epub.view.ZLTextStyle;

import java.util.ArrayList;
import java.util.List;

public abstract class ZLTextDecoratedStyle extends ZLTextStyle {
	/**
	 * Root of the parent chain; every decorated style built over the same base shares this object.
	 */
	protected final ZLTextBaseStyle baseStyle;
	/** Where the reader's "use the book's CSS" switches are (the base style). */
	protected final ZLTextBaseStyle styleOptions;

	/**
	 * Private copies of the rectangles given to addRect, in the order added; getBoundingBox reads
	 * their union.
	 */
	private final List<RectF> rectList = new ArrayList<>();

	/**
	 * Set by setAlignmentKind; the value 2 keeps getBoundingBox from replacing the box's left side
	 * with leftEdge.
	 */
	private byte edgeMode;
	/**
	 * Set through setLineSpacing or setBoxLeft; when nonzero it replaces the left side of the
	 * bounding box.
	 */
	private float leftEdge;
	/**
	 * Set through setFontScale or setBoxRight; when nonzero it replaces the right side of the
	 * bounding box.
	 */
	private float rightEdge;
	protected RectF boundingBox;
	protected int fontSize;
	/**
	 * Metrics the fields below were last resolved with. It is null until the first resolve, so the
	 * first metric getter call always resolves.
	 */
	protected ZLTextMetrics metrics;
	private int ascent;
	private int leftPadding;
	private int spaceAfter;
	private int wordSpacing;
	private int leftMarginValue;
	private int topMargin;
	private int verticalAlignment;
	private int leftIndent;
	private int extraLeft;
	private int extraTop;
	private int extraRight;
	private int extraBottom;
	private int extraWidth;
	private int topInset;
	private int paddingTopValue;
	private int bottomPaddingValue;
	private int borderTopValue;
	private int bottomMarginValue;
	private int topSpacing;
	private int bottomSpacing;
	private int lineSpacingExtra;
	private int firstLineWidth;
	private int lineWidth;
	private StyleSheetTable.TextShadow textShadow;

	private String cachedFontFamily;
	private boolean cachedBold;
	private boolean cachedItalic;
	private boolean cachedStrikeThrough;
	private boolean cachedUnderline;
	private float cachedLineSpacing;
	/**
	 * Starts true so the first flag or family read fills the cache. Only updateCachedFields
	 * changes it, and only to false, so those values are resolved at most once per instance.
	 */
	private boolean cacheInvalid = true;

	protected ZLTextDecoratedStyle(Context context,ZLTextStyle parent, ZLTextHyperlink hyperlink) {
		// Uses the given hyperlink, else the parent's, else NO_HYPERLINK when there is no parent.
		super(context, parent, hyperlink != null ? hyperlink : (parent != null ? parent.hyperlink : ZLTextHyperlink.NO_HYPERLINK));
		// The parent must be a ZLTextBaseStyle or another ZLTextDecoratedStyle; any other type
		// fails the cast.
		baseStyle = parent instanceof ZLTextBaseStyle
				? (ZLTextBaseStyle) parent
				: ((ZLTextDecoratedStyle) parent).baseStyle;
		styleOptions = baseStyle;
	}

	/**
	 * Returns null when no rectangles were added; otherwise returns the smallest rectangle
	 * covering all of them, grown by expandByInsets.
	 */
	private RectF unionRects() {
		float minLeft = 0;
		float minTop = 0;
		float maxRight = 0;
		float maxBottom = 0;
		RectF result = null;

		int size = rectList.size();
		// Seeding from the first rectangle rather than the zero defaults keeps a box that lies
		// away from the origin from being stretched to include it.
		if (size > 0) {
			result = new RectF();
			RectF first = rectList.get(0);

			minLeft = first.left;
			minTop = first.top;
			maxRight = first.right;
			maxBottom = first.bottom;
		}

		for (RectF rect : rectList) {
			float left = rect.left;
			float top = rect.top;
			float right = rect.right;
			float bottom = rect.bottom;

			minLeft = Math.min(minLeft, left);
			minTop = Math.min(minTop, top);
			maxRight = Math.max(maxRight, right);
			maxBottom = Math.max(maxBottom, bottom);
		}

		if (result != null) {
			result.left = minLeft;
			result.top = minTop;
			result.right = maxRight;
			result.bottom = maxBottom;
			result = expandByInsets(result);
		}

		return result;
	}

	/**
	 * Grows each side by resolved insets. For example, extraWidth 4 and topSpacing 2 move the left
	 * side from 10 to 4, and paddingTop 3 with borderTop 1 move the top from 20 to 16.
	 */
	private RectF expandByInsets(RectF rect) {
		int leftInsets = getExtraWidth() + getTopSpacing();
		int rightInsets = getTopInset() + getBottomSpacing();
		int pTop = getPaddingTopValue() + getBorderTopValue();
		int pBottom = getBottomPaddingValue() + getBottomMarginValue();

		RectF expanded = new RectF();
		expanded.left = rect.left - leftInsets;
		expanded.right = rect.right + rightInsets;
		expanded.top = rect.top - pTop;
		expanded.bottom = rect.bottom + pBottom;
		return expanded;
	}

	/**
	 * Resolves the five font values and the line spacing together, then clears the invalid flag.
	 */
	private void updateCachedFields() {
		cachedFontFamily = resolveFontFamily();
		cachedBold = isBoldValue();
		cachedItalic = isItalicValue();
		cachedUnderline = isUnderlinedValue();
		cachedStrikeThrough = isStrikeThroughValue();
		cachedLineSpacing = resolveLineSpacing();
		cacheInvalid = false;
	}

	/**
	 * Default top padding of zero; subclasses override it to feed paddingTopValue and lineWidth.
	 */
	public int resolvePaddingTop(ZLTextMetrics metrics, int contextWidth) {
		return 0;
	}
	@Override
	public int getTopInset() {
		return topInset;
	}
	@Override
	public int getWidthMode() {
		return lineSpacingExtra;
	}
	@Override
	public final int getFirstLineWidth(ZLTextMetrics metrics) {
		// A null argument fails here. The first call always resolves, since this.metrics starts
		// null.
		if (!metrics.equals(this.metrics)) {
			updateStyleValues(metrics);
		}
		return firstLineWidth;
	}
	@Override
	public final int getLineWidth(ZLTextMetrics metrics) {
		if (!metrics.equals(this.metrics)) {
			updateStyleValues(metrics);
		}
		return lineWidth;
	}
	protected abstract int resolveLeftIndent(ZLTextMetrics metrics, int contextWidth);
	public abstract StyleSheetTable.TextShadow resolveTextShadow(ZLTextMetrics metrics,int contextWidth);

	@Override
	public StyleSheetTable.TextShadow getTextShadow() {
		return textShadow;
	}
	@Override
	public final int getBlockWidth(ZLTextMetrics metrics) {
		if (!metrics.equals(this.metrics)) {
			updateStyleValues(metrics);
		}
		return ascent;
	}
	protected abstract int resolveVerticalAlignment(ZLTextMetrics metrics, int contextWidth);

	@Override
	public final boolean isBold() {
		if (cacheInvalid) {
			updateCachedFields();
		}
		return cachedBold;
	}

	@Override
	public final boolean isItalic() {
		if (cacheInvalid) {
			updateCachedFields();
		}
		return cachedItalic;
	}

	@Override
	public final boolean isUnderlined() {
		if (cacheInvalid) {
			updateCachedFields();
		}
		return cachedUnderline;
	}

	@Override
	public final boolean isStrikeThrough() {
		if (cacheInvalid) {
			updateCachedFields();
		}
		return cachedStrikeThrough;
	}

	@Override
	public void setLineSpacing(float value) {
		leftEdge = value;
	}

	@Override
	public void setFontScale(float value) {
		rightEdge = value;
	}

	@Override
	public void setAlignmentKind(byte value) {
		edgeMode = value;
	}

	public void addRect(RectF rect) {
		// Skips null and zero-width rectangles and stores a copy, so the caller may reuse its
		// RectF.
		if (rect == null || rect.left == rect.right) {
			return;
		}
		rectList.add(new RectF(rect));
	}

	/**
	 * Builds a fresh union on each call, then applies the edge overrides: left only when leftEdge
	 * is nonzero and edgeMode is not 2, right whenever rightEdge is nonzero.
	 */
	public RectF getBoundingBox() {
		boundingBox = unionRects();
		if ((boundingBox != null) && (getLeftEdge() != 0) && (edgeMode != 2)) {
			boundingBox.left = leftEdge;
		}
		if ((boundingBox != null) && (getRightEdge() != 0)) {
			boundingBox.right = rightEdge;
		}
		// Returns a copy, so edits by the caller leave the boundingBox field unchanged.
		return (boundingBox != null) ? new RectF(boundingBox) : null;
	}

	public float getLeftEdge() {
		return leftEdge;
	}

	public float getRightEdge() {
		return rightEdge;
	}

	public void drawDecoration(Canvas canvas, int left, int right, int top, int bottom, int lineType, int lineThickness, float yOffset) {
	}

	@Override
	public final int getFontSize(ZLTextMetrics metrics) {
		if (!metrics.equals(this.metrics)) {
			updateStyleValues(metrics);
		}
		return fontSize;
	}

	protected abstract int resolveWordSpacing(ZLTextMetrics metrics, int contextWidth);

	@Override
	public final String getFontFamily() {
		if (cacheInvalid) {
			updateCachedFields();
		}
		return cachedFontFamily;
	}

	protected abstract String resolveFontFamily();

	protected abstract int resolveFontSize(ZLTextMetrics metrics);

	public int getBottomMarginValue() {
		return bottomMarginValue;
	}

	@Override
	public final int getTopMargin(ZLTextMetrics metrics) {
		if (!metrics.equals(this.metrics)) {
			updateStyleValues(metrics);
		}
		return topMargin;
	}

	@Override
	public int getBottomMargin(ZLTextMetrics metrics) {
		if (!metrics.equals(this.metrics)) {
			updateStyleValues(metrics);
		}
		return bottomMarginValue;
	}

	@Override
	public final int getBeforeHeight(ZLTextMetrics metrics) {
		if (!metrics.equals(this.metrics)) {
			updateStyleValues(metrics);
		}
		return leftPadding;
	}

	public int getBorderTopValue() {
		return borderTopValue;
	}

	@Override
	public final int getAfterHeight(ZLTextMetrics metrics) {
		if (!metrics.equals(this.metrics)) {
			updateStyleValues(metrics);
		}
		return wordSpacing;
	}

	@Override
	public final float getLineHeightFactor() {
		if (cacheInvalid) {
			updateCachedFields();
		}
		return cachedLineSpacing;
	}

	protected abstract float resolveLineSpacing();

	protected abstract int resolveSpaceAfter(ZLTextMetrics metrics, int contextWidth);

	protected abstract int resolveTopMargin(ZLTextMetrics metrics, int contextWidth);

	protected abstract int resolveLeftMargin(ZLTextMetrics metrics, int contextWidth);

	public int resolveTopSpacing(ZLTextMetrics metrics, int contextWidth) {
		return 0;
	}

	public int resolveBottomSpacing(ZLTextMetrics metrics, int contextWidth) {
		return 0;
	}

	@Override
	public int getRightMargin(ZLTextMetrics metrics) {
		if (!metrics.equals(this.metrics)) {
			updateStyleValues(metrics);
		}
		return leftIndent;
	}

	@Override
	public final int getLeftMarginSize(ZLTextMetrics metrics) {
		if (!metrics.equals(this.metrics)) {
			updateStyleValues(metrics);
		}
		return spaceAfter;
	}

	public int resolveBottomPadding(ZLTextMetrics metrics, int contextWidth) {
		return 0;
	}

	public int getBottomPaddingValue() {
		return bottomPaddingValue;
	}

	@Override
	public final int getInnerMargin(ZLTextMetrics metrics) {
		if (!metrics.equals(this.metrics)) {
			updateStyleValues(metrics);
		}
		return leftMarginValue;
	}

	public abstract int resolveLineSpacingExtra(ZLTextMetrics metrics, int contextWidth);

	@Override
	public int getBottomSpacing() {
		return bottomSpacing;
	}

	@Override
	public int getTopSpacing() {
		return topSpacing;
	}

	public int getPaddingTopValue() {
		return paddingTopValue;
	}

	public int resolveExtraWidth(ZLTextMetrics metrics, int contextWidth) {
		return 0;
	}

	protected abstract int resolveSpaceBefore(ZLTextMetrics metrics, int contextWidth);

	protected abstract int resolveBaseFontSize(ZLTextMetrics metrics, int contextWidth);

	protected abstract boolean isItalicValue();

	public int resolveExtraLeft(ZLTextMetrics metrics, int contextWidth) {
		return 0;
	}

	public int resolveExtraTop(ZLTextMetrics metrics, int contextWidth) {
		return 0;
	}

	public int resolveExtraRight(ZLTextMetrics metrics, int contextWidth) {
		return 0;
	}

	public int resolveExtraBottom(ZLTextMetrics metrics, int contextWidth) {
		return 0;
	}

	public int resolveBorderTop(ZLTextMetrics metrics, int contextWidth) {
		return 0;
	}

	public int resolveTopInset(ZLTextMetrics metrics, int contextWidth) {
		return 0;
	}

	protected abstract boolean isBoldValue();

	protected abstract boolean isStrikeThroughValue();

	protected abstract boolean isUnderlinedValue();

	@Override
	public int getExtraLeft() {
		return extraLeft;
	}

	@Override
	public int getExtraTop() {
		return extraTop;
	}

	@Override
	public int getExtraRight() {
		return extraRight;
	}

	@Override
	public int getExtraBottom() {
		return extraBottom;
	}

	@Override
	public int getExtraWidth() {
		return extraWidth;
	}

	public int resolveBottomMargin(ZLTextMetrics metrics, int contextWidth) {
		return 0;
	}

	/**
	 * Resolves every metric-dependent field in one pass and records the metrics used, so the
	 * getters skip work until different metrics arrive.
	 */
	public void updateStyleValues(ZLTextMetrics metrics) {
		this.metrics = metrics;
		// The font size is resolved first because every resolver after it takes fontSize as its
		// context width.
		fontSize = resolveFontSize(metrics);
		ascent = resolveBaseFontSize(metrics, fontSize);
		leftPadding = resolveSpaceBefore(metrics, fontSize);
		spaceAfter = resolveSpaceAfter(metrics, fontSize);
		wordSpacing = resolveWordSpacing(metrics, fontSize);
		leftMarginValue = resolveLeftMargin(metrics, fontSize);
		verticalAlignment = resolveVerticalAlignment(metrics, fontSize);
		leftIndent = resolveLeftIndent(metrics, fontSize);
		topMargin = resolveTopMargin(metrics, fontSize);
		extraWidth = resolveExtraWidth(metrics, fontSize);
		topInset = resolveTopInset(metrics, fontSize);
		paddingTopValue = resolvePaddingTop(metrics, fontSize);
		bottomPaddingValue = resolveBottomPadding(metrics, fontSize);
		extraTop = resolveExtraTop(metrics, fontSize);
		extraRight = resolveExtraRight(metrics, fontSize);
		extraBottom = resolveExtraBottom(metrics, fontSize);
		extraLeft = resolveExtraLeft(metrics, fontSize);
		topSpacing = resolveTopSpacing(metrics, fontSize);
		bottomSpacing = resolveBottomSpacing(metrics, fontSize);
		borderTopValue = resolveBorderTop(metrics, fontSize);
		bottomMarginValue = resolveBottomMargin(metrics, fontSize);
		lineSpacingExtra = resolveLineSpacingExtra(metrics, fontSize);
		textShadow = resolveTextShadow(metrics, fontSize);

		// Both widths are sums of values resolved above. For example, extraLeft 5, bottomPadding 2
		// and bottomMargin 3 give firstLineWidth 10.
		firstLineWidth = extraLeft + bottomPaddingValue + bottomMarginValue;
		lineWidth = extraBottom + paddingTopValue + borderTopValue;
	}

	// The names QEPubFormatter sets a decorated box up with.
	/** Resolves the style's values for the given metrics now. */
	public void setMetrics(ZLTextMetrics metrics) {
		// Null or equal metrics are ignored, so repeated calls with the same metrics cost nothing.
		if (metrics != null && !metrics.equals(this.metrics)) {
			updateStyleValues(metrics);
		}
	}

	public void setBoxLeft(float boxLeft) {
		setLineSpacing(boxLeft);
	}

	public void setBoxRight(float boxRight) {
		setFontScale(boxRight);
	}

	@Override
	public int getVerticalAlign() {
		// Returns 0 until metrics have been resolved at least once.
		return metrics != null ? getVerticalShift(metrics) : 0;
	}

	@Override
	public int getBaselineShift() {
		// Returns the value from resolveSpaceBefore, or 0 before any metrics are known.
		return metrics != null ? getBeforeHeight(metrics) : 0;
	}
}
