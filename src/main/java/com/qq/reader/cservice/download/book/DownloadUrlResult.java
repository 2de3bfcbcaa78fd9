package com.qq.reader.cservice.download.book;

/**
 * The server's answer for the download address of one book: status (0 ok, 1 not bought, other
 * values failures), address, format ("qteb" for encrypted books), pay state and expiry of the address.
 */
public class DownloadUrlResult {
    private final String bookId;
    private int status = -1;
    private String downloadUrl;
    private String format;
    private String payInfo;
    private int paid;
    private long expireTime;

    public DownloadUrlResult(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
