/*
 * Holds an integer that every write clamps into the bounds, including the default given to the
 * constructor.
 */
package format.epub.options;

/**
 * An integer setting kept within [minValue, maxValue].
 */
public class ZLIntegerRangeOption {
    public final int minValue;
    public final int maxValue;
    private int value;

    public ZLIntegerRangeOption(int minValue, int maxValue, int defaultValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        setIntValue(defaultValue);
    }

    public int getValue() {
        return value;
    }

    public void setIntValue(int value) {
        // For example, with bounds 1 to 10, a value of 15 is stored as 10 and a value of -3 as 1.
        this.value = Math.max(minValue, Math.min(maxValue, value));
    }
}
