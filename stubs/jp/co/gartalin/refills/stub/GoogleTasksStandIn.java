package jp.co.gartalin.refills.stub;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Google Tasks, the web service behind Google sign-in that GoogleTaskAsyncService
 * syncs with and that this build cannot reach. It is not that service: it keeps task lists and
 * tasks in memory for the process, gives them ids, and answers what was sent to it, with only the
 * calls that the sync makes. Unknown ids are passed over.
 */
public final class GoogleTasksStandIn {

    /** A task list as the service holds it. */
    public static final class TaskList implements Cloneable {
        public String id = null;
        public String title = null;
        public String updated = null;

        TaskList copy() {
            try {
                return (TaskList) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A task as the service holds it; due is null for a task without a due date. */
    public static final class Task implements Cloneable {
        public String id = null;
        public String title = null;
        public String notes = null;
        public Long due = null;
        public boolean completed = false;
        public boolean hidden = false;
        public String position = null;
        public String updated = null;

        Task copy() {
            try {
                return (Task) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final GoogleTasksStandIn INSTANCE = new GoogleTasksStandIn();

    private final Map<String, TaskList> lists = new LinkedHashMap<String, TaskList>();
    private final Map<String, List<Task>> tasks = new HashMap<String, List<Task>>();
    private long lastId = 0;

    private GoogleTasksStandIn() {
    }

    public static GoogleTasksStandIn getInstance() {
        return INSTANCE;
    }

    public synchronized List<TaskList> lists() {
        List<TaskList> result = new ArrayList<TaskList>();
        for (TaskList list : lists.values()) {
            result.add(list.copy());
        }
        return result;
    }

    public synchronized String insertList(String title) {
        TaskList list = new TaskList();
        list.id = nextId();
        list.title = title;
        list.updated = Instant.now().toString();
        lists.put(list.id, list);
        tasks.put(list.id, new ArrayList<Task>());
        return list.id;
    }

    public synchronized void updateList(String listId, String title) {
        TaskList list = lists.get(listId);
        if (list != null) {
            list.title = title;
            list.updated = Instant.now().toString();
        }
    }

    public synchronized void deleteList(String listId) {
        lists.remove(listId);
        tasks.remove(listId);
    }

    /** The list's tasks in their order, each with its position there. */
    public synchronized List<Task> tasks(String listId) {
        List<Task> result = new ArrayList<Task>();
        List<Task> list = tasks.get(listId);
        if (list != null) {
            for (Task task : list) {
                Task copy = task.copy();
                copy.position = String.format(Locale.US, "%020d", result.size());
                result.add(copy);
            }
        }
        return result;
    }

    /** Puts a copy of the task at the top of the list; null when there is no such list. */
    public synchronized String insertTask(String listId, Task task) {
        List<Task> list = tasks.get(listId);
        if (list == null) {
            return null;
        }
        Task copy = task.copy();
        copy.id = nextId();
        copy.updated = Instant.now().toString();
        list.add(0, copy);
        return copy.id;
    }

    /** Replaces the task with task.id by a copy of the one given. */
    public synchronized void updateTask(String listId, Task task) {
        int index = indexOf(listId, task.id);
        if (index >= 0) {
            Task copy = task.copy();
            copy.updated = Instant.now().toString();
            tasks.get(listId).set(index, copy);
        }
    }

    public synchronized void deleteTask(String listId, String taskId) {
        int index = indexOf(listId, taskId);
        if (index >= 0) {
            tasks.get(listId).remove(index);
        }
    }

    /** Moves the task just after previousId, or to the top when previousId is null. */
    public synchronized void moveTask(String listId, String taskId, String previousId) {
        int index = indexOf(listId, taskId);
        if (index >= 0) {
            List<Task> list = tasks.get(listId);
            Task task = list.remove(index);
            list.add((previousId == null) ? 0 : indexOf(listId, previousId) + 1, task);
        }
    }

    /** Hides the list's completed tasks. */
    public synchronized void clearCompleted(String listId) {
        for (Task task : tasks(listId)) {
            if (task.completed) {
                task.hidden = true;
                updateTask(listId, task);
            }
        }
    }

    private int indexOf(String listId, String taskId) {
        List<Task> list = tasks.get(listId);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(taskId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private String nextId() {
        return "g" + (++lastId);
    }
}
