/*
 * Empty interface that declares no constants or methods.
 */
package format.epub.common.text.model;

public interface ZLTextAlignmentType {
}
