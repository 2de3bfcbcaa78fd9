// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.trace.items;

public class MethodItem {
    public int methodId;
    public int durTime;
    public int depth;
    public int count = 1;

    public MethodItem(int methodId, int durTime, int depth) {
        this.methodId = methodId;
        this.durTime = durTime;
        this.depth = depth;
    }

    public String print() {
        StringBuilder inner = new StringBuilder();
        for (int i = 0; i < depth; i++) inner.append('.');
        return inner.toString() + methodId + " " + count + " " + durTime;
    }

    @Override
    public String toString() { return depth + "," + methodId + "," + count + "," + durTime; }
}
