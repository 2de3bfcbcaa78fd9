/*
 * Hands out 0..size-1 in random order without repeats within a cycle. reset must run first; with
 * size 0, nextValue throws from Random.nextInt.
 */
package com.qq.reader.common.utils;

import java.util.LinkedList;
import java.util.Random;

public class RandomNoRepeat {
    /**
     * 原数据
     */
    private LinkedList<Integer> list = new LinkedList<Integer>();
    private int count = 0;
    /**
     * 数组上限
     */
    private int size = 0;
    private Random random = new Random();
    
    /**
     * 随机获取下一个值
     */
    public int nextValue(){
        // Only the first size - count entries are eligible, and a drawn value is moved to the
        // tail. With size 3, [0,1,2] drawing index 1 gives [0,2,1], so the next draw picks from 0
        // and 2. Once count reaches size, the cycle restarts and all values become eligible again.
        int index = random.nextInt(this.size - count);
        Integer value = list.remove(index);
        list.add(value);
        count++;
        if(count == size){
            count = 0;
        }
        return value;
    }
    
    public void reset(int siz){
        this.list.clear();
        this.count = 0;
        this.size = siz;
        for(int j = 0;j<size ;j++){
            this.list.add(j);
        }
    }
}
