// Stand-in for the data-report SDK's Gradle build plugin (com.tencent.qqlive.videoreport.plugin, no registry serves it): the
// extension of extra jar paths, jars beyond the project's own classes that the build script names for class editing.
package com.tencent.qqlive.videoreport.plugin.extension;

public class ExtendJarPathExtension {
}
