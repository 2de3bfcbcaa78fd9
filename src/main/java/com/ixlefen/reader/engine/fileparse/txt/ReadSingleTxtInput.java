/*
 * Maps a plain-text book file into memory read-only and reads it in line-aligned chunks decoded
 * with the book's charset. The constructor records the charset and length, maps the whole file,
 * closes the file handle, and creates the parser only if the mapping succeeded. Without a parser,
 * readText returns null and readBytes returns an empty array. readText turns a byte chunk into
 * text plus its byte range, measured forward or backward from the offset.
 */
package com.ixlefen.reader.engine.fileparse.txt;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.fileparse.ISource;

import format.txt.book.TxtBook;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ReadSingleTxtInput extends ISource {
    private MappedByteBuffer mappedBuffer = null;//读取的MappedByteBuffer
    private String charset;//文件编码
    private long fileSize = 0;//文件长度
    private long totalLength;

    private ReadSingleTxtParser parser;


    public ReadSingleTxtInput(TxtBook book) {
        super.book = book;
        openBuffer(book);
    }

    private void openBuffer(TxtBook book) {
        charset = book.getCharset();
        this.totalLength = book.getTotalLength();
        String path = book.getFilePath();
        //读取文件创建MappedByteBuffer
        File file = new File(path);
        fileSize = file.length();
        MappedByteBuffer mBuffer = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            // A mapping stays valid after its channel is closed, so closing the RandomAccessFile
            // in finally does not cut off later reads.
            mBuffer = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            mappedBuffer = mBuffer;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (null != mappedBuffer) {
            parser = new ReadSingleTxtParser(mappedBuffer, charset, fileSize);
        }
    }

    @Override
    public boolean isAvailable() {

        if (null != mappedBuffer) {
            mappedBuffer.clear();
            mappedBuffer = null;
        }

        return true;
    }

    public static class BuffHolder {
        public long start;
        public long end;
        public String text;
    }

    @Nullable
    public BuffHolder readText(long offset, boolean isForward) {
        if (null == parser) {
            return null;
        }

        // isForward doubles as the parser's direction flag. The final true means a backward read
        // stops only at a line break more than the minimum length back.
        byte[] buff = parser.readChunk((int) offset, isForward, true);

        BuffHolder holder = new BuffHolder();
        // Example: offset 1000 with a 300-byte chunk gives the range 1000 to 1300 forward, or 700
        // to 1000 backward.
        if (isForward) {
            holder.start = offset;
            holder.end = offset + buff.length;
        } else {
            holder.end = offset;
            holder.start = offset - buff.length;
        }

        try {
            holder.text = new String(buff, charset);
            return holder;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] readBytes(int offset) {
        if (null != parser) {
            return parser.readChunk(offset, false, false);
        }

        return new byte[0];
    }
}
