/*
 * Interns tags so that each parent and trimmed name pair maps to one shared instance, held in a
 * static HashMap.
 */
package format.epub.common.book;

import java.util.HashMap;

public final class Tag {
	private static final HashMap<Tag, Tag> interned = new HashMap<Tag, Tag>();

	public final Tag parent;
	public final String name;

	private Tag(Tag parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	/**
	 * A null or blank name returns the parent unchanged; names are trimmed first, so " Fiction "
	 * and "Fiction" under the same parent give one instance.
	 */
	public static Tag intern(Tag parent, String name) {
		if (name == null) {
			return parent;
		}
		name = name.trim();
		if (name.length() == 0) {
			return parent;
		}
		final Tag tag = new Tag(parent, name);
		final Tag interned = Tag.interned.get(tag);
		if (interned != null) {
			return interned;
		}
		Tag.interned.put(tag, tag);
		return tag;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof Tag)) {
			return false;
		}
		Tag tag = (Tag) object;
		// Parents compare by identity. This works because the constructor is private and only
		// intern creates tags, so equal parents are the same object.
		return parent == tag.parent && name.equals(tag.name);
	}

	@Override
	public int hashCode() {
		return (parent == null) ? name.hashCode() : parent.hashCode() + name.hashCode();
	}
}
