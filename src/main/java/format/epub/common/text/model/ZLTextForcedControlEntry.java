/*
 * Final class that declares no fields or methods of its own.
 */
package format.epub.common.text.model;

public final class ZLTextForcedControlEntry {
}
