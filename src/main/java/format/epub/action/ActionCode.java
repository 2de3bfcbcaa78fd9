/*
 * Declares an empty interface with no methods.
 */
package format.epub.action;

public interface ActionCode {
}
