package format.epub.common.image;

/** An image of a book; its uri names where its bytes are. */
public interface ZLImage {
    String getUri();
}
