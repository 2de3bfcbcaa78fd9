package format.txt.book;

import com.ixlefen.reader.engine.model.Book;

public class TxtBook extends Book {
    /**
     * The given name is stored as the author field.
     */
    public TxtBook(String name) {
        super();
        this.author = name;
    }

    /**
     * The txt engine fills a book this way (see QTxtEngineSDK): author holds the file path, path
     * holds the charset name and readOffset holds the file length.
     */
    public String getFilePath() {
        return getAuthor();
    }

    public String getCharset() {
        return getPath();
    }

    public long getTotalLength() {
        return getReadOffset();
    }
}
