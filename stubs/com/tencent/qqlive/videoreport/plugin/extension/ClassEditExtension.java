// Stand-in for the data-report SDK's Gradle build plugin (com.tencent.qqlive.videoreport.plugin, no registry serves it): the
// extension of class editing; it holds the project's own code-insert rules, made by name (CodeInsertRule(String)) and
// configured in the build script's block.
package com.tencent.qqlive.videoreport.plugin.extension;

import com.tencent.qqlive.videoreport.plugin.inject.CodeInsertRule;

import javax.inject.Inject;

import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.Project;

public class ClassEditExtension {
    private final NamedDomainObjectContainer<CodeInsertRule> insertRules;

    @Inject
    public ClassEditExtension(Project project) {
        insertRules = project.container(CodeInsertRule.class);
    }
}
