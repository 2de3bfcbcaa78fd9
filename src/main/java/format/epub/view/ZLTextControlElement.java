package format.epub.view;

/**
 * Start or end of a styled span (kind is the text kind, e.g. a header or emphasis). Elements carry no
 * text, so one shared instance serves each kind and direction.
 */
public class ZLTextControlElement extends ZLTextElement {
    private static final ZLTextControlElement[] START_ELEMENTS = new ZLTextControlElement[256];
    private static final ZLTextControlElement[] END_ELEMENTS = new ZLTextControlElement[256];

    public final byte kind;
    public final boolean isStart;

    protected ZLTextControlElement(byte kind, boolean isStart) {
        super("Control");
        this.kind = kind;
        this.isStart = isStart;
    }

    public static ZLTextControlElement get(byte kind, boolean isStart) {
        ZLTextControlElement[] elements = isStart ? START_ELEMENTS : END_ELEMENTS;
        synchronized (ZLTextControlElement.class) {
            ZLTextControlElement element = elements[kind & 0xFF];
            if (element == null) {
                element = new ZLTextControlElement(kind, isStart);
                elements[kind & 0xFF] = element;
            }
            return element;
        }
    }

    /** Drops the shared instances (when an engine is released). */
    public static void clearCache() {
        synchronized (ZLTextControlElement.class) {
            for (int i = 0; i < START_ELEMENTS.length; i++) {
                START_ELEMENTS[i] = null;
                END_ELEMENTS[i] = null;
            }
        }
    }
}
