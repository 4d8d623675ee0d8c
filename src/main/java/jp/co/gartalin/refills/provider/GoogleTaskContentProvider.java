/*
 * Configures the shared provider with the Google Tasks schema in google_tasks.db; its due-task URI
 * compares due_date.
 */
package jp.co.gartalin.refills.provider;

/**
 * The tables behind TaskContract and TaskListContract, which GoogleTaskStore keeps in step with
 * Google Tasks.
 */
public final class GoogleTaskContentProvider extends TaskTablesProvider {
    public GoogleTaskContentProvider() {
        // update_flag, order_changed and delete_completed are the marks GoogleTaskAsyncService
        // pushes and clears. The schema is created only once, when the database file is new, since
        // the base helper has version 1 and an empty upgrade.
        super(TaskContract.DUE_CONTENT_URI, "due_date", "google_tasks.db",
                "CREATE TABLE tasks ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, google_task_id TEXT, "
                        + "task_kind TEXT, self_link TEXT, tag TEXT, title TEXT, note TEXT, "
                        + "position TEXT, task_list_id INTEGER, task_order INTEGER, updated TEXT, "
                        + "complete_date TEXT, due_flag INTEGER, due_date INTEGER, hidden INTEGER, "
                        + "complete_flag INTEGER, update_flag INTEGER, delete_flag INTEGER, "
                        + "insert_date INTEGER, update_date INTEGER, delete_date INTEGER)",
                "CREATE TABLE task_lists ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, google_task_list_id TEXT, "
                        + "task_kind TEXT, self_link TEXT, task_list_name TEXT, tag TEXT, "
                        + "task_list_order INTEGER, order_changed INTEGER, "
                        + "delete_completed INTEGER, update_flag INTEGER, delete_flag INTEGER, "
                        + "insert_date INTEGER, update_date INTEGER, delete_date INTEGER)");
    }
}
