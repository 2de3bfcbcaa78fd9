package format.epub.common.formats;

import format.epub.common.book.EPubBook;
import format.epub.common.bookmodel.OpfFileModel;
import format.epub.common.filesystem.ZLFile;

/** Reads one book format: the book's description (metadata) and its model (files and chapters). */
public abstract class FormatPlugin {

    public abstract boolean acceptsFile(ZLFile file);

    /** Fills the book's identifier, authors, tags and cover; false when the file isn't a book of this format. */
    public abstract boolean readBook(EPubBook book);

    /** Fills the model's file list and chapters; false when they can't be read. */
    public abstract boolean readModel(OpfFileModel model);
}
