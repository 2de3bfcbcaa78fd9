/*
 * Holds one in-memory yes/no value, starting at the given default.
 */
package format.epub.options;

/** A yes/no setting with its default. */
public class ZLBooleanOption {
    private boolean value;

    public ZLBooleanOption(boolean defaultValue) {
        value = defaultValue;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
