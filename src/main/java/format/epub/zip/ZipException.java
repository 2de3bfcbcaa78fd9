package format.epub.zip;

/**
 * The epub zip reader's error: the archive or one of its entries can't be read (an entry that is
 * not in the archive, a header that is not a zip header, a compression method it does not know).
 */
public class ZipException extends java.util.zip.ZipException {

  public ZipException(String message) {
    super(message);
  }
}
