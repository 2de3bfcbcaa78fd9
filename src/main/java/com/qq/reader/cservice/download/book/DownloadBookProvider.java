/*
 * Persists whole-book download tasks by Java serialization, one file per task named "<id>.task" in
 * the ".tasks" folder of the books' download folder. createTask writes or overwrites that file,
 * and saveTask and updateTask both go through it, so saving and updating are the same full
 * rewrite. getAllTasks reads every such file back, and removeTask deletes one. Reading, writing
 * and deleting are synchronized on the provider, so within one instance a read never overlaps a
 * write.
 */
package com.qq.reader.cservice.download.book;

import com.xx.reader.common.Constant;
import com.qq.reader.component.download.task.ITaskDataProvider;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.TaskStateContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the book downloads between runs: each task is stored as its serialized form in a file
 * named by the book id, in the ".tasks" folder of the books' download folder.
 */
public class DownloadBookProvider implements ITaskDataProvider {

    private static final String TASK_SUFFIX = ".task";

    private File taskDir() {
        return new File(Constant.downloadBooksDir, ".tasks");
    }

    private File taskFile(Task task) {
        // Only the id names the file, so a later task with the same id replaces the earlier one's
        // file; for example, book 123 is stored as "123.task".
        return new File(taskDir(), task.getId() + TASK_SUFFIX);
    }

    @Override
    public synchronized List<Task> getAllTasks() {
        List<Task> tasks = new ArrayList<>();
        // listFiles gives null when the folder does not exist yet, as before the first save, and
        // that case returns an empty list.
        File[] files = taskDir().listFiles();
        if (files == null) {
            return tasks;
        }
        for (File file : files) {
            if (!file.getName().endsWith(TASK_SUFFIX)) {
                continue;
            }
            // A file that cannot be read or deserialized is only logged and skipped, so the other
            // tasks still load; objects of any other class are dropped as well.
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                Object task = in.readObject();
                if (task instanceof DownloadBookTask) {
                    tasks.add((Task) task);
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return tasks;
    }

    @Override
    public synchronized boolean createTask(Task task) {
        if (!(task instanceof DownloadBookTask)) {
            return false;
        }
        File dir = taskDir();
        // The folder is created on the first write; if it cannot be created, nothing is written
        // and false is returned.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(taskFile(task)))) {
            out.writeObject(task);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void saveTask(Task task) {
        createTask(task);
    }

    @Override
    public void updateTask(Task task) {
        createTask(task);
    }

    @Override
    public synchronized void removeTask(TaskStateContext context) {
        Task task = context.getTask();
        File file = taskFile(task);
        if (file.exists()) {
            file.delete();
        }
    }
}
