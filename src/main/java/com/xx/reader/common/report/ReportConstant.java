/*
 * Holds empty nested interfaces that group report, comment and book type constants.
 */
package com.xx.reader.common.report;

public class ReportConstant {
    public interface ReportType {
    }

    public interface CommentType {
    }

    public interface BookType {
    }


}
