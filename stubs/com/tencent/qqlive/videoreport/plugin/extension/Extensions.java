// Stand-in for the data-report SDK's Gradle build plugin (com.tencent.qqlive.videoreport.plugin, no registry serves it): the
// names under which the plugin's extensions are made on a project (the blocks a build script configures).
package com.tencent.qqlive.videoreport.plugin.extension;

public class Extensions {
    /** The block of the code-insert rules (ClassEditExtension). */
    public static final String ClassEditExtension = "videoReportClassEdit";
    /** The block of extra jar paths (ExtendJarPathExtension). */
    public static final String ClassJarExtension = "videoReportClassJar";
}
