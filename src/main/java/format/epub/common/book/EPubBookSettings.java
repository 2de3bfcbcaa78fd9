package format.epub.common.book;

/** A book's reading settings; a chapter model being built switches them on. */
public class EPubBookSettings {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
