/*
 * Builds a task from one ContentTaskStore cursor row, filling the shared fields and that store's
 * notes, hasDueDate and order; the Google Tasks fields keep their defaults.
 */
package jp.co.gartalin.refills;

/**
 * A task as ContentTaskStore reads it from its cursor.
 */
public final class TaskRecord extends GoogleTask {
    public TaskRecord(long id, boolean completed, String title, boolean hasDueDate, long dueDate,
            long taskListId, String notes, int order, boolean hidden) {
        this.id         = id;
        this.completed  = completed;
        this.title      = title;
        this.hasDueDate = hasDueDate;
        this.dueDate    = dueDate;
        this.taskListId = taskListId;
        this.notes      = notes;
        this.order      = order;
        this.hidden     = hidden;
    }
}
