/*
 * Holds one static mapping from reason ids to category codes, plus empty nested classes.
 */
package com.qq.reader.view.linearmenu;

public class LinearMenuOfReportContans {
    // Maps a report reason to the category code sent with the report
    public static int mapReasonCode(int i, boolean z) {
        if (i != 0 && i != 4) {
            if (i != 5) {
                switch (i) {
                    case 8:
                        return z ? 27 : 23;
                    case 9:
                        if (z) {
                            return 4;
                        }
                        return 3;
                    case 10:
                        return z ? 26 : 23;
                    case 11:
                        return z ? 28 : 24;
                    default:
                        return i;
                }
            } else if (z) {
                return 25;
            } else {
                return 21;
            }
        } else if (z) {
            return 2;
        } else {
            return 1;
        }
    }

    public static class Rtype {
    }

    public static class BookType {
    }

    public static class ReportReason {
    }

    public static class ParamsKey {
    }

    public static class ReportCommentType {
    }

    public static class ReportCatagory {
    }
}
