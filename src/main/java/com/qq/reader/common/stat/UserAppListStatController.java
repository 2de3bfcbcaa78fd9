/*
 * Holds a private nested record of one installed app: its name, version, install and update times,
 * and system flag. Its only behavior is rendering those fields as one comma-separated line. The
 * fields are private with no setters, so only code inside the enclosing class can assign them.
 */
package com.qq.reader.common.stat;

public class UserAppListStatController {

    private static class App {
        private CharSequence appName;

        private int versionCode;

        private String versionName;

        private long firstInstallTime;

        private long lastUpdateTime;

        private boolean isSysApplication;

        /**
         * Pairs come out in declaration order as key:value, joined by commas with no trailing
         * comma, e.g. appName:Foo,versionCode:3,...,isSysApplication:false.
         */
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("appName:").append(appName).append(",");
            builder.append("versionCode:").append(versionCode).append(",");
            builder.append("versionName:").append(versionName).append(",");
            builder.append("firstInstallTime:").append(firstInstallTime)
                    .append(",");
            builder.append("lastUpdateTime:").append(lastUpdateTime)
                    .append(",");
            builder.append("isSysApplication:").append(isSysApplication);
            return builder.toString();
        }
    }
}
