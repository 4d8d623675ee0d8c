package jp.co.gartalin.refills.provider;

import android.net.Uri;

/**
 * Tasks kept by RefillsTaskContentProvider.
 */
public final class RefillsTaskContract {
    public static final Uri CONTENT_URI =
            Uri.parse("content://jp.co.gartalin.refills.provider.RefillsTaskContentProvider/tasks");

    /** Followed by a task list id (0 or below: every list) and a due date. */
    public static final Uri OVERDUE_TASKS_URI =
            Uri.parse("content://jp.co.gartalin.refills.provider.RefillsTaskContentProvider/overdue_tasks");

    /** In the order that ContentTaskStore.taskFromCursor reads. */
    public static final String[] TASK_COLUMNS = {
        "_id", "col_title", "col_completed", "col_has_duedate", "col_duedate",
        "task_list_id", "col_notes", "hidden", "col_order"
    };

    private RefillsTaskContract() {
    }
}
