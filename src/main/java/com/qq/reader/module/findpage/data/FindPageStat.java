/*
 * Holds statistics ids as static fields and maps a few numeric codes to short code strings.
 */
package com.qq.reader.module.findpage.data;

import com.qq.reader.appconfig.Debug;

public class FindPageStat {

    public static int statIdA = 70335733;
    public static int statIdB = 70335731;
    public static int statIdC = 70335736;
    public static int statIdD = 70335732;
    public static int statIdE;
    public static int statIdF = 70301839;
    public static int statIdG = 70301840;
    public static int statIdH = 70335735;


    static {
        if (Debug.isTestMode()) {
            statIdE = 64238948;
        } else {
            statIdE = 70335734;
        }
    }

    /**
     * Maps 13 to "1", 14 to "0" and 18 to "2"; any other value gives an empty string.
     */
    public static String mapStatCode(int statId) {
        String statCodeStr = "";
        switch (statId) {
            case 13 :
                statCodeStr = "1";
                break;
            case 14 :
                statCodeStr = "0";
                break;
            case 18:
                statCodeStr = "2";
                break;
        }
        return statCodeStr;
    }

}
