package format.epub.options;

/** A three-state flag: set, unset, or not given (inherit). */
public enum ZLBoolean3 {
    B3_FALSE, B3_TRUE, B3_UNDEFINED
}
