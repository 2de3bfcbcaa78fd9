/*
 * Storage stub whose lookup returns null for every paragraph index.
 */
package format.epub.common.text.model;

final
class SimpleCharStorage implements CharStorage {

	@Override
	public ZLParagraphFlag getFlag(int n) {
		return null;
	}

}
