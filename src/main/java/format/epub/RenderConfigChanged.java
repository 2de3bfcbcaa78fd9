/*
 * Declares an empty interface with no methods.
 */
package format.epub;

public interface RenderConfigChanged {
}
