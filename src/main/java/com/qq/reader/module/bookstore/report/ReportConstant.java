/*
 * Holds three empty nested interfaces named for report, comment and book types.
 */
package com.qq.reader.module.bookstore.report;

public class ReportConstant {

    public interface ReportType{
    }

    public interface CommentType {
    }

    public interface BookType {
    }

}
