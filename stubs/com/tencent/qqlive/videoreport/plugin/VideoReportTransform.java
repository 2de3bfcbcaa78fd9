// Stand-in for the data-report SDK's Gradle build plugin (com.tencent.qqlive.videoreport.plugin, no registry serves it): its
// class transform, which would insert the report calls of CodeInsertRule into the app's classes. That instrumenter is not
// here: the transform hands every class directory and jar on unchanged and says so in the build's log.
package com.tencent.qqlive.videoreport.plugin;

import com.android.build.api.transform.DirectoryInput;
import com.android.build.api.transform.Format;
import com.android.build.api.transform.JarInput;
import com.android.build.api.transform.QualifiedContent;
import com.android.build.api.transform.Transform;
import com.android.build.api.transform.TransformException;
import com.android.build.api.transform.TransformInput;
import com.android.build.api.transform.TransformInvocation;
import com.android.build.api.transform.TransformOutputProvider;
import com.tencent.qqlive.videoreport.plugin.util.AppConstant;
import com.tencent.qqlive.videoreport.plugin.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Stream;

import org.gradle.api.Project;

/**
 * Passes the build's classes through unedited, where the plugin's real transform rewrites them. It
 * empties the output first, then copies each class directory file by file and each jar whole to
 * the place the output provider names for that input.
 */
public class VideoReportTransform extends Transform {
    private final Project project;

    public VideoReportTransform(Project project) {
        this.project = project;
    }

    @Override
    public String getName() {
        return "videoReport";
    }

    @Override
    public Set<QualifiedContent.ContentType> getInputTypes() {
        return Collections.singleton(QualifiedContent.DefaultContentType.CLASSES);
    }

    @Override
    public Set<? super QualifiedContent.Scope> getScopes() {
        return EnumSet.of(QualifiedContent.Scope.PROJECT, QualifiedContent.Scope.SUB_PROJECTS,
                QualifiedContent.Scope.EXTERNAL_LIBRARIES);
    }

    @Override
    public boolean isIncremental() {
        return false;
    }

    @Override
    public void transform(TransformInvocation invocation) throws TransformException, InterruptedException, IOException {
        Log.i(AppConstant.TAG + " " + project.getName() + ": no class instrumenter here, classes pass unchanged");
        TransformOutputProvider output = invocation.getOutputProvider();
        output.deleteAll();
        for (TransformInput input : invocation.getInputs()) {
            for (DirectoryInput dir : input.getDirectoryInputs()) {
                File dest = output.getContentLocation(dir.getName(), dir.getContentTypes(), dir.getScopes(), Format.DIRECTORY);
                copyTree(dir.getFile().toPath(), dest.toPath());
            }
            for (JarInput jar : input.getJarInputs()) {
                File dest = output.getContentLocation(jar.getName(), jar.getContentTypes(), jar.getScopes(), Format.JAR);
                Files.createDirectories(dest.toPath().getParent());
                Files.copy(jar.getFile().toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
