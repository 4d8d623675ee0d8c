/*
 * Configures the shared provider with the local task schema in refills_tasks.db; its overdue_tasks
 * URI compares col_duedate.
 */
package jp.co.gartalin.refills.provider;

/**
 * The tables behind RefillsTaskContract and RefillsTaskListContract, which ContentTaskStore keeps.
 */
public final class RefillsTaskContentProvider extends TaskTablesProvider {
    public RefillsTaskContentProvider() {
        // Unlike the Google Tasks schema, this one has no sync flag columns; col_delete marks a
        // removed row, which the store tests show getTask can still read.
        super(RefillsTaskContract.OVERDUE_TASKS_URI, "col_duedate", "refills_tasks.db",
                "CREATE TABLE tasks ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, col_title TEXT, "
                        + "col_completed INTEGER, col_has_duedate INTEGER, col_duedate INTEGER, "
                        + "task_list_id INTEGER, col_notes TEXT, hidden INTEGER, col_order INTEGER, "
                        + "col_delete INTEGER, insert_date INTEGER, update_date INTEGER, "
                        + "delete_date INTEGER)",
                "CREATE TABLE task_lists ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, col_list TEXT, col_order INTEGER, "
                        + "col_delete INTEGER, insert_date INTEGER, update_date INTEGER, "
                        + "delete_date INTEGER)");
    }
}
