package jp.co.gartalin.refills.provider;

import android.net.Uri;

/**
 * Task lists kept by RefillsTaskContentProvider.
 */
public final class RefillsTaskListContract {
    public static final Uri CONTENT_URI =
            Uri.parse("content://jp.co.gartalin.refills.provider.RefillsTaskContentProvider/task_lists");

    /** In the order that ContentTaskStore.taskListFromCursor reads. */
    public static final String[] TASK_LIST_COLUMNS = { "_id", "col_list", "col_order" };

    private RefillsTaskListContract() {
    }
}
