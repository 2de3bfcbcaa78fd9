/*
 * Declares an interface with no constants or methods.
 */
package format.epub.common.bookmodel;

public interface FBTextKind
{
}
