package com.qq.reader.readengine.fileparse;

import com.qq.reader.readengine.model.QRUmdBook;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads an UMD book: checks the file's magic number (0xde9a9b89 little-endian) and takes the
 * file as one book. The reader shows the books it can lay out; an UMD file that isn't one doesn't open.
 */
public class UmdBookParser extends BookParser {

    private static final int UMD_MAGIC = 0xde9a9b89;

    public UmdBookParser(QRUmdBook book) {
        super(book);
    }

    @Override
    public synchronized boolean open() {
        if (opened) {
            return true;
        }
        if (book.getBookPath() == null) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(book.getBookPath()))) {
            int magic = Integer.reverseBytes(in.readInt());
            if (magic != UMD_MAGIC) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        opened = true;
        loaded = true;
        return true;
    }
}
