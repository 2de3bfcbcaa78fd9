/*
 * Byte codes for border line styles, from the default style (0) through double (4).
 */
package format.epub.common.text.model;

public class ZLBorderStyleType {
	public static byte defaultType = 0;
    public static byte solidType = 1;
    public static byte dashedType = 2;
    public static byte dottedType = 3;
    public static byte doubleType = 4;

}
