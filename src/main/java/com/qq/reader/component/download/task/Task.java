package com.qq.reader.component.download.task;

import com.qq.reader.component.download.task.state.TaskStateEnum;

import java.io.Serializable;

/**
 * One unit of work of the download manager: an id, a name, the address of what it fetches and its state.
 */
public abstract class Task implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String objectURI;
    private volatile TaskStateEnum state = TaskStateEnum.Prepared;
    private long createTime = System.currentTimeMillis();

    protected Task(String name, String objectURI) {
        this.name = name;
        this.objectURI = objectURI;
    }

    public abstract Class<? extends TaskModuleType> getTaskType();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return name;
    }

    public String getObjectURI() {
        return objectURI;
    }

    public void setObjectURI(String objectURI) {
        this.objectURI = objectURI;
    }

    public TaskStateEnum getState() {
        return state;
    }

    public void setState(TaskStateEnum state) {
        this.state = state;
    }

    /** The state by its stored ordinal; an unknown value gives Prepared. */
    public void setState(int stateOrdinal) {
        TaskStateEnum[] values = TaskStateEnum.values();
        setState(stateOrdinal >= 0 && stateOrdinal < values.length ? values[stateOrdinal] : TaskStateEnum.Prepared);
    }

    public long getCreateTime() {
        return createTime;
    }

    /** Starts the task through the delegate that owns it; tasks without one do nothing. */
    public void start() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Task other = (Task) o;
        return objectURI != null ? objectURI.equals(other.objectURI) : other.objectURI == null;
    }

    @Override
    public int hashCode() {
        return objectURI != null ? objectURI.hashCode() : 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", name=" + name + ", state=" + state + "}";
    }
}
