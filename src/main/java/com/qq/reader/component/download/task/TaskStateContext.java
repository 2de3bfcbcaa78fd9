/*
 * Holds one transition in progress: the manager, the task, the action being applied and the task's
 * state captured when the context is built. setState records the outcome and also writes it to the
 * task.
 */
package com.qq.reader.component.download.task;

import com.qq.reader.component.download.task.state.TaskActionEnum;
import com.qq.reader.component.download.task.state.TaskStateEnum;

public class TaskStateContext {
    /** 目标任务的管理器 */
    private TaskManager manager;
    /** 目标任务 */
    private Task task;
    /** 当前执行的行为 */
    private TaskActionEnum action;
    /** 目标任务的初始状态 */
    private TaskStateEnum initialState;
    /** 目标任务的最终状态 */
    private TaskStateEnum state;

    private boolean flag;
    private long delayMillis;
    
    public TaskStateContext(TaskManager manager, Task task, TaskActionEnum action){

        this.manager = manager;
        this.task = task;
        this.action = action;
        // Reads the task here, so task must be non-null at construction even though setState
        // checks for null.
        this.initialState = task.getState();
    }
    
    public TaskActionEnum getAction(){
        return action;
    }
    
    /**
     * Null until setState runs, while getInitialState is fixed at construction.
     */
    public TaskStateEnum getState(){
        return state;
    }
    
    public TaskStateEnum getInitialState(){
        return initialState;
    }
    
    public Task getTask(){
        return task;
    }
    
    public TaskManager getManager(){
        return manager;
    }
    
    public void setState(TaskStateEnum state){
        this.state = state;
        if(task != null){
            task.setState(state);
        }
    }
    
    public void setFlag(boolean flag){
        this.flag = flag;
    }
    
    public void setDelayMillis(long dm){
        this.delayMillis = dm;
    }
}
