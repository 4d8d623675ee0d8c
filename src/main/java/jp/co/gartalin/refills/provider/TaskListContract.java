/*
 * Holds the content URI and column order for task lists in the Google Tasks database; the private
 * constructor keeps it a holder of constants that is never instantiated.
 */
package jp.co.gartalin.refills.provider;

import android.net.Uri;

/**
 * Task lists kept by GoogleTaskContentProvider.
 */
public final class TaskListContract {
    public static final Uri CONTENT_URI =
            Uri.parse("content://jp.co.gartalin.refills.provider.GoogleTaskContentProvider/task_lists");

    /** In the order that GoogleTaskStore.cursorToTaskList reads. */
    public static final String[] PROJECTION = {
        "_id", "google_task_list_id", "task_kind", "self_link", "task_list_name", "tag",
        "task_list_order", "order_changed", "delete_completed", "update_flag", "delete_flag"
    };

    private TaskListContract() {
    }
}
