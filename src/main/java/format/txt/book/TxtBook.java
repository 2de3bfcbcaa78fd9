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
}
