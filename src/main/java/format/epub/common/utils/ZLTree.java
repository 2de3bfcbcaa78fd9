package format.epub.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of a tree (e.g. a book's table of contents): its parent, its children in order, its depth
 * and the number of children it has.
 */
public abstract class ZLTree<T extends ZLTree<T>> {
    public final T parent;
    public final int depth;
    public int childCount;
    private List<T> subtrees;

    protected ZLTree() {
        this(null);
    }

    @SuppressWarnings("unchecked")
    protected ZLTree(T parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
        if (parent != null) {
            parent.addSubtree((T) this);
        }
    }

    final synchronized void addSubtree(T subtree) {
        if (subtrees == null) {
            subtrees = new ArrayList<>();
        }
        subtrees.add(subtree);
        childCount++;
    }

    public final boolean hasChildren() {
        return childCount > 0;
    }

    public synchronized List<T> subtrees() {
        if (subtrees == null) {
            return Collections.emptyList();
        }
        return new ArrayList<>(subtrees);
    }

    /** Count of the nodes below this one, at any depth. */
    public synchronized int getSize() {
        int size = 0;
        if (subtrees != null) {
            for (T t : subtrees) {
                size += 1 + t.getSize();
            }
        }
        return size;
    }
}
