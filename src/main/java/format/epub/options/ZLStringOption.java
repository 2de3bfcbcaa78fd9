/*
 * Holds one in-memory text value.
 */
package format.epub.options;

/** A text setting with its default. */
public class ZLStringOption {
    private String value;

    public ZLStringOption(String defaultValue) {
        value = defaultValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // A null write is stored as an empty string; only a null default can make getValue return
        // null.
        this.value = value != null ? value : "";
    }
}
