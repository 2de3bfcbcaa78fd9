/*
 * Gzip helpers that turn strings, byte arrays and files into gzip data and back, plus two file
 * routines that combine gzip with EasyEncrypt decryption and encryption. The in-memory methods
 * either read through a GZIPInputStream or write through a PMGZIPOutputStream into a
 * ByteArrayOutputStream, then return its bytes. The file methods stream through fixed-size
 * buffers. No state is shared between calls, since each method opens and closes its own streams.
 * forceDeleteFile is the retrying delete that unZipEncrptedFile relies on for its temporary file.
 */
package com.ixlefen.compresslib;

import android.text.TextUtils;
import android.util.Log;

import com.qq.reader.common.utils.crypto.EasyEncrypt;
import com.tencent.qmethod.pandoraex.monitor.PMGZIPOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.lingala.zip4j.exception.ZipException;

public class GzipUtil {
    /**
     *  gzip压缩字符串
     * @param str
     * @return
     * @throws IOException
     */
    public static byte[] compress(String str) throws IOException {
        // Null or empty input yields an empty array, not gzip data for an empty string, so passing
        // the result to unCompress(byte[]) gives null rather than an empty result.
        if ((str == null) || (str.length() == 0)) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new PMGZIPOutputStream(out);
        try {
            // getBytes() uses the platform default charset, so whoever decodes the unpacked bytes
            // must use the same one.
            gzip.write(str.getBytes());
            // Closing the gzip stream finishes the deflate data and writes the gzip trailer into
            // out; without it toByteArray would return incomplete data. The close in finally
            // repeats it only for the failure path.
            gzip.close();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                gzip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // ByteArrayOutputStream keeps its contents after close, so reading them here is still
        // valid.
        return out.toByteArray();
    }

    /**
     * gzip 解压字符串
     * @param gzipText
     * @return
     * @throws IOException
     */
    public static byte[] unCompress(String gzipText) throws IOException {
        // Unlike compress, empty input yields null, not an empty array.
        if (TextUtils.isEmpty(gzipText)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ISO-8859-1 maps each char from 0 to 255 to the single byte of the same value, so a
        // string carrying raw gzip bytes one per char turns back into exactly those bytes; for
        // example char 0xE9 becomes byte 0xE9.
        ByteArrayInputStream in = new ByteArrayInputStream(gzipText.getBytes("ISO-8859-1"));
        try {
            // The constructor reads the gzip header at once, so input that is not gzip fails here
            // with an IOException, and finally still closes out and in.
            GZIPInputStream ginzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int offset = -1;
            // read returns -1 only at the end of the data; a count of 0 writes nothing and the
            // loop goes on.
            while((offset = ginzip.read(buffer)) >= 0) {
                out.write(buffer,0,offset);
            }
            ginzip.close();
        } finally {
            out.close();
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * gzip 压缩文件
     * @param sourceFilePath
     * @param gzipFilePath
     * @param isDeleteSource
     * @throws IOException
     */
    static public void CompressFile(String sourceFilePath, String gzipFilePath, boolean isDeleteSource) throws IOException {
        if (TextUtils.isEmpty(sourceFilePath)
                || TextUtils.isEmpty(gzipFilePath)) {
            throw new ZipException("path is not vilid");
        }
        BufferedInputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[1024 * 4];
            // The gzip file is opened before the source, so if the source cannot be opened the
            // output file has already been created or truncated.
            out = new PMGZIPOutputStream(new FileOutputStream(gzipFilePath));
            File sourceFile = new File(sourceFilePath);
            in = new BufferedInputStream(new FileInputStream(sourceFile));
            while (true) {
                int len = in.read(buffer);
                // At end of input read returns -1, which this check treats the same as 0.
                if (len <= 0)
                    break;
                out.write(buffer, 0, len);
            }
            in.close();
            // Closing out finishes the gzip stream and writes its trailer to the file; the closes
            // in finally repeat this only for the failure path, each in its own try so one failed
            // close does not skip the other.
            out.close();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解压缩
     * @param gzipByteArray
     * @return
     * @throws IOException
     */
    public static byte[] unCompress(byte[] gzipByteArray) throws IOException {
        if ((gzipByteArray == null) || (gzipByteArray.length == 0)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Same read loop as the String overload but without the ISO-8859-1 step, so the byte form
        // of a string that unCompress(String) accepts gives the same result here.
        ByteArrayInputStream in = new ByteArrayInputStream(gzipByteArray);
        try {
            GZIPInputStream ginzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int offset = -1;
            while ((offset = ginzip.read(buffer)) >= 0) {
                out.write(buffer, 0, offset);
            }
            ginzip.close();
        } finally {
            out.close();
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * 压缩
     * @param gzipByteArray
     * @return
     * @throws IOException
     */
    public static byte[] compress(byte[] gzipByteArray) throws IOException {
        // Byte-array twin of compress(String): there is no charset step, and null or empty input
        // still yields an empty array, not gzip data.
        if ((gzipByteArray == null) || (gzipByteArray.length == 0)) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new PMGZIPOutputStream(out);
        try {
            gzip.write(gzipByteArray);
            gzip.close();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                gzip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out.toByteArray();
    }

    /**
     * 解密、解压缩后重新加密保存
     * @param gzipFilePath
     * @param saveFilePath
     * @throws IOException
     */
    static public void onlineEncrptedUnZip(String gzipFilePath, String saveFilePath)
            throws IOException {
        File saveFile = null;
        File encrptFile = null;
        FileInputStream inputStream = null;
        FileOutputStream outStream = null;
        DataInputStream encrptStream = null;
        GZIPInputStream unZipStream = null;
        OutputStream fileOutputStream = null;
        try {
            encrptFile = new File(gzipFilePath);
            saveFile = new File(saveFilePath);
            // An existing output with a missing source is kept and the call returns quietly; an
            // existing output with a present source is deleted and rebuilt. A missing source with
            // no output goes on, fails in FileInputStream and lands in the catch block.
            if (saveFile.exists()) {
                if (!encrptFile.exists()) {
                    return;
                }
                saveFile.delete();
            }
            // The whole file is decrypted in one call, so the array must hold all of it; readFully
            // throws EOFException if fewer bytes arrive than the length reported here.
            byte[] fullData = new byte[(int) encrptFile.length()];
            inputStream = new FileInputStream(encrptFile);
            encrptStream = new DataInputStream(inputStream);
            encrptStream.readFully(fullData);
            byte[] decrypted = EasyEncrypt.Decrypt(fullData);
            unZipStream = new GZIPInputStream(new ByteArrayInputStream(decrypted));
            // The unpacked data is gathered in memory first because EasyEncrypt.Encrypt takes the
            // full plain byte array in one call.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            outStream = new FileOutputStream(saveFile);
            fileOutputStream = new BufferedOutputStream(outStream);
            int num;
            byte buf[] = new byte[1050];
            while ((num = unZipStream.read(buf)) != -1) {
                out.write(buf, 0, num);
            }
            byte[] outdata = out.toByteArray();
            outdata = EasyEncrypt.Encrypt(outdata);
            fileOutputStream.write(outdata);
            fileOutputStream.close();
        } catch (Exception e) {
            if (saveFile != null) {
                if (saveFile.exists()) {
                    saveFile.delete();
                }
            }
            if (encrptFile != null) {
            	if (encrptFile.exists()) {
                    encrptFile.delete();
                }
            }            
            Log.e("Utility", "onlineUnZip failed " + e.getMessage());
            throw new IOException("onlineUnZip failed " + e.getMessage());
        } finally {
            // The buffered stream is closed before outStream so its buffer reaches the file first.
            // Close errors are ignored here; the output stream was already closed in the try block.
            try {
                if (encrptStream != null) encrptStream.close();
            } catch (Exception e) {
            }
            try {
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (Exception e) {
            }
            try {
                if (outStream != null) outStream.close();
            } catch (Exception e) {
            }
            try {
                if (unZipStream != null) unZipStream.close();
            } catch (Exception e) {
            }

        }
    }
    
    /**
     * 解密并解压
     * @param zipFilePath
     * @param isInputStream  源文件是否加密，是则先解密到临时文件
     * @throws IOException
     */
    static public void unZipEncrptedFile(String zipFilePath, String outPath, boolean isInputStream)
            throws IOException {
        BufferedInputStream in = null;
        FileOutputStream out = null;
        DataOutputStream dest = null;
        GZIPInputStream unZipStream = null;
        DataOutputStream decryptStream = null;
        File zipFile = null;
        // the gzip file that gets unpacked and deleted afterwards
        File tmpFile = null;
        File outFile = null;
        byte[] buf = new byte[1050];
        try {
            zipFile = new File(zipFilePath);
            // With isInputStream set, the source is first decrypted chunk by chunk into
            // zipFilePath + ".tmp", and that copy is what gets gunzipped. Otherwise the source
            // itself is gunzipped, and because tmpFile then refers to it, the deletes below remove
            // the source file too, on failure as well.
            if (isInputStream) {
            	tmpFile = new File(zipFilePath + ".tmp");
            	// A leftover temp file from an earlier call is removed first, with retries.
            	forceDeleteFile(tmpFile);
                tmpFile.createNewFile();
                in = new BufferedInputStream(new FileInputStream(zipFile));
                out = new FileOutputStream(tmpFile);
                dest = new DataOutputStream(out);
                int temp;
                while ((temp = in.read(buf)) != -1) {
                	byte[] decrypted = EasyEncrypt.Decrypt(buf);
                    dest.write(decrypted, 0, temp);
                }
                // The decrypted copy is closed before it is reopened for reading, so all of its
                // bytes are on disk.
                dest.close();
                out.close();
                in.close();
            } else {
            	tmpFile = zipFile;
            }
            outFile = new File(outPath);
            in = new BufferedInputStream(new FileInputStream(tmpFile));
            unZipStream = new GZIPInputStream(in);
            out = new FileOutputStream(outFile);
            decryptStream = new DataOutputStream(out);
            int i;
            byte[] buffer = new byte[1024];
            while (true) {
            	// A read count of 0 or -1 ends the copy.
            	if ((i = unZipStream.read(buffer)) <= 0)
            			break;
                decryptStream.write(buffer, 0, i);
            }
            in.close();
            decryptStream.close();
            out.close();
            unZipStream.close();
            // The temp file is deleted here on success and again in finally; forceDeleteFile
            // returns true at once when the file is already gone.
            forceDeleteFile(tmpFile);
        } finally {
            // The closes share one try, and the inner finally makes sure the temp file is still
            // deleted if a close throws.
            try {
                if (in != null) in.close();
                if (dest != null) dest.close();
                if (out != null) out.close();
                if (unZipStream != null) unZipStream.close();
                if (decryptStream != null) decryptStream.close();
            } finally {
            	if (tmpFile != null) {
            		forceDeleteFile(tmpFile);
                }                
            }
        }
    }
    
	/**
	 * Tries File.delete up to 10 times and sleeps 200 ms after each failure, so a file that never
	 * goes away costs 10 times 200 ms, about 2 s, before false is returned; a file that does not
	 * exist counts as deleted.
	 */
	static public boolean forceDeleteFile(File file) {
        if (file.exists()) {
            int tryTime = 0;
            boolean isDeleteSuccess = false;
            while (!isDeleteSuccess && tryTime++ < 10) {
                isDeleteSuccess = file.delete();
                if (!isDeleteSuccess) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts that pause short; the loop still makes its
                        // remaining attempts.
                        e.printStackTrace();
                    }
                }
            }
            return isDeleteSuccess;
        } else {
            return true;
        }
    }
}
