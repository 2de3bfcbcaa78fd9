/*
 * Declares a class with no fields or methods.
 */
package format.epub.common.bookmodel;

public class EPubBookType
{
}
