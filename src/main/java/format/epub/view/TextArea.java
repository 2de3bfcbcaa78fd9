package format.epub.view;

import com.ixlefen.readbase.model.ReadPoint;

/**
 * A stretch of the text laid out for reading (a paragraph, or the part of it on one page), known by
 * the point where it starts.
 */
public class TextArea {

    private final ReadPoint startPoint;

    public TextArea(ReadPoint startPoint) {
        this.startPoint = startPoint;
    }

    /** Where the area starts: a point the reader can jump to. */
    public ReadPoint getStartPoint() {
        return startPoint;
    }
}
