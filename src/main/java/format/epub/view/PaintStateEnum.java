/*
 * Declares an interface with no methods or constants.
 */
package format.epub.view;

public interface PaintStateEnum {
}
