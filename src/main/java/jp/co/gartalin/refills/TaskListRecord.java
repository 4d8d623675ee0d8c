package jp.co.gartalin.refills;

/**
 * A task list as ContentTaskStore reads it from its cursor.
 */
public final class TaskListRecord extends GoogleTaskList {
    public TaskListRecord(long id, String title, int order) {
        this.id    = id;
        this.title = title;
        this.order = order;
    }
}
