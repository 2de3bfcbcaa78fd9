/*
 * Holds the merged help message nodes and a random order for showing them. configure stores the
 * period, key, black value and observer, then mergeNodes joins system and common messages into one
 * numbered list. It also builds randomIndexes, a random permutation of the node positions, with
 * pickRandomIndexes.
 */
package com.qq.reader.cservice.adv;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Random;

public class ReaderFootHelperInfo {

    /**
     * Indexed 0 to nodeCount-1; it is replaced by the merged array, not copied into.
     */
    SparseArray<Node> nodes = new SparseArray<Node>();

    private int period = 10;

    private int black = 0;

    /**
     * Keeps its one-zero default until a merge yields nodes.
     */
    private int[] randomIndexes = new int[1];

    private int nodeCount = 0;


    private String key;

    private IReaderHelperMessageObserver messageObserver;

    /**
     * Common nodes are appended after the system ones: 3 system nodes at 0..2 and 2 common nodes
     * put the common ones at 3 and 4, with nodeCount 5. If both lists are empty, nodes and
     * randomIndexes stay as before.
     */
    private void mergeNodes(HashMap<Integer, SparseArray<Node>> hashMap) {
        if (hashMap == null || hashMap.size() == 0) {
            return;
        }
        SparseArray<Node> system = hashMap.get(0);
        SparseArray<Node> newcomer = hashMap.get(1);
        if (system != null && system.size() > 0) {
            nodeCount = system.size();
        } else {
            system = null;
        }
        if (newcomer != null && newcomer.size() > 0) {
            if (system == null) {
                nodeCount = newcomer.size();
                system = newcomer;
            } else {
                int systemCount = nodeCount;
                nodeCount = systemCount + newcomer.size();
                int newCount = systemCount;
                for (int i = newCount; i < (systemCount + newcomer.size()); i++) {
                    Node node = newcomer.get(i - systemCount);
                    if (node != null) {
                        system.append(i, node);
                    }
                }
            }
        }
        if (system != null && system.size() > 0) {
            nodes.clear();
            nodes = system;
            randomIndexes = pickRandomIndexes(0, nodeCount - 1, nodeCount);
        }
    }


    /**
     * Partial Fisher–Yates shuffle: each pick takes a random slot among the remaining values,
     * moves the last remaining value into that slot and shrinks the range. min 0, max 2, count 3
     * gives a permutation of 0, 1 and 2. A reversed range, or a count above max-min+1, yields an
     * array of zeros.
     */
    public int[] pickRandomIndexes(int min, int max, int count) {
        int allCount = (max - min) + 1;
        if (max < min || count > allCount) {
            return new int[count];
        }
        int[] allIndexes = new int[allCount];
        for (int i = min; i < min + allCount; i++) {
            allIndexes[i - min] = i;
        }
        int[] result = new int[count];
        int maxValue = 0;
        int maxIndex = 0;
        int tmp;

        Random random = new Random();
        for (int i = 0; i < result.length; i++) {
            maxIndex = allCount - 1;
            maxValue = allIndexes[maxIndex];
            // The remainder's magnitude is below maxIndex+1, so abs keeps tmp within 0..maxIndex.
            tmp = Math.abs(random.nextInt() % (maxIndex + 1));
            result[i] = allIndexes[tmp];
            allIndexes[tmp] = maxValue;
            allCount--;
        }
        return result;
    }


    public int getBlack() {
        return black;
    }

    /**
     * 配置帮助信息的参数并合并消息节点
     */
    public void configure(HashMap<Integer, SparseArray<Node>> nodes, int period, int black,
                          String key, IReaderHelperMessageObserver messageObserver) {
        this.period = period;
        this.key = key;
        this.messageObserver = messageObserver;
        if (this.black != black) {
            this.black = black;
        }
        mergeNodes(nodes);
    }

    public static class Node {

        private String adId = "0";

        private String message = "";

        /**
         * Null or empty values keep the defaults "0" and "".
         */
        public Node(String adId, String message) {
            if (!TextUtils.isEmpty(adId)) {
                this.adId = adId;
            }
            if (!TextUtils.isEmpty(message)) {
                this.message = message;
            }
        }
    }
}
