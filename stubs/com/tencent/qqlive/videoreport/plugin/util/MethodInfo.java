// Stand-in for the data-report SDK's Gradle build plugin (com.tencent.qqlive.videoreport.plugin, no registry serves it): the
// method a code-insert rule targets: its owner class (binary name, $ for nested types), its name and its parameter type
// names in declaration order. genericParams marks an owner whose parameter types are type variables
// (RecyclerView.Adapter<VH>): an override declares subtypes of them. A build script's methodInfo { } block sets the
// properties.
package com.tencent.qqlive.videoreport.plugin.util;

import java.util.ArrayList;
import java.util.List;

public class MethodInfo {
    private String className = "";
    private String methodName = "";
    private List<String> paramTypes = new ArrayList<>();
    private boolean genericParams;

    public MethodInfo() {
    }

    public MethodInfo(String className, String methodName, List<String> paramTypes) {
        this(className, methodName, paramTypes, false);
    }

    public MethodInfo(String className, String methodName, List<String> paramTypes, boolean genericParams) {
        this.className = className;
        this.methodName = methodName;
        this.paramTypes = new ArrayList<>(paramTypes);
        this.genericParams = genericParams;
    }

    @Override
    public String toString() {
        return className + "." + methodName + paramTypes;
    }
}
