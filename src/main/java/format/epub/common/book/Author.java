package format.epub.common.book;

/** An author of a book: the name as shown and the key it sorts by. */
public final class Author {
    public final String displayName;
    public final String sortKey;

    public Author(String displayName, String sortKey) {
        this.displayName = displayName;
        this.sortKey = sortKey;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Author)) {
            return false;
        }
        Author a = (Author) o;
        return sortKey.equals(a.sortKey) && displayName.equals(a.displayName);
    }

    @Override
    public int hashCode() {
        return sortKey.hashCode() + displayName.hashCode();
    }
}
