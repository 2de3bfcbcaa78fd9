/*
 * Holds data gathered for one XHTML tag: a name, a depth, integer ids, style entries, a tag info
 * list and extra string names. The getters return the live lists, so callers that modify them
 * change this object. addNames appends to the names and ignores a null argument.
 */
package format.epub.common.core.xhtml;

import format.epub.common.text.model.ZLTextStyleEntry;
import format.epub.options.ZLBoolean3;

import java.util.ArrayList;
import java.util.List;

public class TagData {
	private String name;
	List<Integer> ids = new ArrayList<Integer>();
	List<ZLTextStyleEntry> styleEntries = new ArrayList<ZLTextStyleEntry>();
	ZLBoolean3 state;
	XHTMLTagInfoList tagInfoList = new XHTMLTagInfoList();
	int depth;
	
	private final List<String> names = new ArrayList<String>();

	public void addNames(List<String> tmpIds) {
		if (names == null || tmpIds == null) {
			return;
		}
		names.addAll(tmpIds);
	}

	public XHTMLTagInfoList getTagInfoList() {
		return tagInfoList;
	}

	public int getDepth() {
		return depth;
	}

	public List<ZLTextStyleEntry> getStyleEntries() {
		return styleEntries;
	}

	public List<String> getNames() {
		return names;
	}

	public String getName() {
		return name;
	}

	public List<Integer> getIds() {
		return ids;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
