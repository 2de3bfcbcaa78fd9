/*
 * Holds a block of paragraph records as parallel arrays, one slot per paragraph. The block is read
 * from a length-prefixed binary stream, and each record is handed out as a new ZLParagraphFlag.
 */
package format.epub.common.text.model;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ZLParagraphTableBlock {
	int size;
	int starts[];
	int ends[];
	int lineCounts[];
	int charCounts[];
	byte kinds[];
	
	ZLParagraphTableBlock(int size) {
		starts=new int[size];
		ends=new int[size];
		lineCounts =new int[size];
		charCounts=new int[size];
		kinds=new byte[size];
	}

	/**
	 * Format: an int byte count, then that many bytes holding an int entry count followed by five
	 * ints per entry (start, end, lines, chars, kind). Example: 2 entries take 4 + 2 * 20 = 44
	 * bytes after the outer prefix. The kind is stored as an int, and the cast keeps only its low
	 * 8 bits.
	 */
	public static ZLParagraphTableBlock read(DataInputStream inputStream) throws IOException {
		int size=inputStream.readInt();
		byte[] content=new byte[size];
		inputStream.read(content);

		ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(content);
		DataInputStream stream=new DataInputStream(byteArrayInputStream);

		int blockSize=stream.readInt();
		ZLParagraphTableBlock block=new ZLParagraphTableBlock(blockSize);
		block.size=blockSize;
		for (int i = 0; i < blockSize; ++i) {
			block.starts[i]=stream.readInt();
			block.ends[i]=stream.readInt();
			block.lineCounts[i] =   stream.readInt();
			block.charCounts[i] =   stream.readInt();
			block.kinds[i]  =   (byte) stream.readInt();
		}
		stream.close();
		return block;
	}

    /**
     * Returns a new flag on each call; n must be below size, or the array access throws.
     */
    public ZLParagraphFlag getFlag(int n) {
        ZLParagraphFlag flag = new ZLParagraphFlag();
        flag.start = starts[n];
        flag.end = ends[n];
        flag.lines = lineCounts[n];
        flag.charCount = charCounts[n];
        flag.kind = kinds[n];
        return flag;
    }
}
