package jp.co.gartalin.refills.provider;

import android.net.Uri;

/**
 * Tasks kept by GoogleTaskContentProvider.
 */
public final class TaskContract {
    public static final Uri CONTENT_URI =
            Uri.parse("content://jp.co.gartalin.refills.provider.GoogleTaskContentProvider/tasks");

    /** Followed by a task list id (0 or below: every list) and a due date. */
    public static final Uri DUE_CONTENT_URI =
            Uri.parse("content://jp.co.gartalin.refills.provider.GoogleTaskContentProvider/due_tasks");

    /** In the order that GoogleTaskStore.cursorToTask reads. */
    public static final String[] PROJECTION = {
        "_id", "google_task_id", "task_kind", "self_link", "tag", "title", "note", "position",
        "task_list_id", "task_order", "updated", "complete_date", "due_flag", "due_date",
        "hidden", "complete_flag", "update_flag", "delete_flag"
    };

    private TaskContract() {
    }
}
