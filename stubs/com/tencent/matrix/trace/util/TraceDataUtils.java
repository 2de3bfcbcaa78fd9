// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.trace.util;

import com.tencent.matrix.trace.items.MethodItem;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class TraceDataUtils {
    public interface IStructuredDataFilter {
        boolean isFilter(long during, int filterCount);
        int getFilterMaxCount();
        void fallback(List<MethodItem> stack, int size);
    }

    private static boolean isIn(long trueId) { return ((trueId >> 63) & 0x1) == 1; }
    private static int getMethodId(long trueId) { return (int) ((trueId >> 43) & 0xFFFFFL); }
    private static long getTime(long trueId) { return trueId & 0x7FFFFFFFFFFL; }

    /** Turns the in/out records of the buffer into a call stack (depth-first), pairing each out with its in. */
    public static void structuredDataToStack(long[] buffer, LinkedList<MethodItem> result, boolean isStrict, long endTime) {
        // This stub ignores isStrict and endTime, so a method with no out record is dropped,
        // whereas Matrix can close such a method at endTime.
        LinkedList<Long> rawData = new LinkedList<>();
        int depth = 0;
        for (long trueId : buffer) {
            if (trueId == 0) continue;
            if (isIn(trueId)) {
                depth++;
                rawData.push(trueId);
            } else {
                int methodId = getMethodId(trueId);
                if (rawData.isEmpty()) continue;
                long in = rawData.pop();
                depth--;
                if (getMethodId(in) != methodId) continue;
                // Items are added as methods exit, so callees come before callers: in A at 10, in
                // B at 12, out B at 15, out A at 20 gives B (depth 1, 3 ms) then A (depth 0, 10
                // ms); Matrix orders callers first and merges repeated calls into count.
                result.add(new MethodItem(methodId, (int) (getTime(trueId) - getTime(in)), depth));
            }
        }
    }

    public static void trimStack(List<MethodItem> stack, int targetCount, IStructuredDataFilter filter) {
        if (targetCount < 0) { stack.clear(); return; }
        int filterCount = 1;
        int curStackSize = stack.size();
        while (curStackSize > targetCount) {
            ListIterator<MethodItem> iterator = stack.listIterator(stack.size());
            while (iterator.hasPrevious()) {
                MethodItem item = iterator.previous();
                if (filter.isFilter(item.durTime, filterCount)) {
                    iterator.remove();
                    curStackSize--;
                    if (curStackSize <= targetCount) return;
                }
            }
            curStackSize = stack.size();
            filterCount++;
            if (filter.getFilterMaxCount() < filterCount) break;
        }
        int size = stack.size();
        if (size > targetCount) filter.fallback(stack, size);
    }

    /** Writes the stack (report form and log form) and answers the summed cost of its top-level methods. */
    public static long stackToString(LinkedList<MethodItem> stack, StringBuilder reportBuilder, StringBuilder logcatBuilder) {
        logcatBuilder.append("|*\t\tTraceStack:").append('\n');
        logcatBuilder.append("|*\t\t[id count cost]").append('\n');
        long stackCost = 0;
        for (MethodItem item : stack) {
            reportBuilder.append(item.toString()).append('\n');
            logcatBuilder.append("|*\t\t").append(item.print()).append('\n');
            if (item.depth == 0) stackCost += item.durTime;
        }
        return stackCost;
    }

    /** The key of a stack: the ids of the methods that take at least 30% of the cost, joined by '|'. */
    public static String getTreeKey(List<MethodItem> stack, long stackCost) {
        StringBuilder ss = new StringBuilder();
        long allLimit = (long) (stackCost * 0.3f);
        LinkedList<MethodItem> sortList = new LinkedList<>();
        for (MethodItem item : stack) {
            if (item.durTime >= allLimit) sortList.add(item);
        }
        sortList.sort((o1, o2) -> Integer.compare((o2.depth + 1) * o2.durTime, (o1.depth + 1) * o1.durTime));
        if (sortList.isEmpty() && !stack.isEmpty()) sortList.add(stack.get(0));
        for (MethodItem item : sortList) ss.append(item.methodId).append('|');
        return ss.toString();
    }
}
