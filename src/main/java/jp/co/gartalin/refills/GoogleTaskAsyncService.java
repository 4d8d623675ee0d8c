/*
 * Runs one full two-way sync each time an intent arrives, on the IntentService worker thread, so
 * intents are handled one at a time. Local rows marked by update_flag, order_changed or
 * delete_completed are sent to Google Tasks through the GoogleTasksStandIn singleton, and their
 * marks are cleared. Then every remote list and task is read back into the store, overwriting
 * local fields and dropping rows Google Tasks no longer returns. The steps share only the
 * provider's tables, so their order is what lets one step see the ids written by the step before
 * it.
 */
package jp.co.gartalin.refills;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartalin.refills.provider.TaskContract;
import jp.co.gartalin.refills.provider.TaskListContract;
import jp.co.gartalin.refills.stub.GoogleTasksStandIn;

/**
 * Syncs the GoogleTaskContentProvider data with Google Tasks, off the main thread. GoogleTaskStore
 * starts it after each change; the mode and count extras say what changed, and one whole sync
 * serves every mode: marked rows are pushed, then what Google Tasks holds is pulled.
 */
public final class GoogleTaskAsyncService extends IntentService {
    /** Broadcast when a sync asked for with GOOGLE_TASK_SYNC_FINISHED_FORCE_RELOAD_KEY is done. */
    public static final String ACTION_SYNC_FINISHED = "jp.co.gartalin.refills.GOOGLE_TASK_SYNC_FINISHED";

    public GoogleTaskAsyncService() {
        super("GoogleTaskAsyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleTaskStore store = new GoogleTaskStore(this);
        GoogleTasksStandIn remote = GoogleTasksStandIn.getInstance();
        // Lists go first, so a list created here has its googleTaskListId stored before pushTasks
        // looks it up for that list's tasks. pull runs last, so whatever was just pushed comes
        // back with its remote position and updated values.
        pushTaskLists(store, remote);
        pushTasks(store, remote);
        pushListChanges(store, remote);
        pull(store, remote);
        // The broadcast goes out only after pull has written the remote state, so a receiver that
        // reloads sees it.
        if (intent != null && intent.getBooleanExtra("GOOGLE_TASK_SYNC_FINISHED_FORCE_RELOAD_KEY", false)) {
            sendBroadcast(new Intent(ACTION_SYNC_FINISHED));
        }
    }

    private void pushTaskLists(GoogleTaskStore store, GoogleTasksStandIn remote) {
        // A deleted list is removed remotely only if it ever got a remote id, and a new one gets
        // its id from insertList. Either way the flag is cleared and the row is written back,
        // deleted rows included.
        for (GoogleTaskList list : queryTaskLists("update_flag = ?", "1")) {
            if (list.deleted) {
                if (list.googleTaskListId != null) {
                    remote.deleteList(list.googleTaskListId);
                }
            } else if (list.googleTaskListId == null) {
                list.googleTaskListId = remote.insertList(list.name);
            } else {
                remote.updateList(list.googleTaskListId, list.name);
            }
            list.updateFlag = false;
            store.updateTaskListRow(list);
        }
    }

    private void pushTasks(GoogleTaskStore store, GoogleTasksStandIn remote) {
        // Highest order first: each new task goes to the top there, so they keep the local order.
        Cursor cursor = getContentResolver().query(TaskContract.CONTENT_URI, TaskContract.PROJECTION,
                "update_flag = ?", new String[] { "1" }, "task_order DESC");
        List<GoogleTask> tasks = new ArrayList<GoogleTask>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                tasks.add(GoogleTaskStore.cursorToTask(cursor));
            }
            cursor.close();
        }
        // A task whose list has no remote id is skipped remotely, but its flag is still cleared
        // below, so it is not tried again.
        for (GoogleTask task : tasks) {
            // null when the list was deleted before it ever reached Google Tasks
            String listId = store.getGoogleTaskListId(task.taskListId);
            if (listId != null) {
                if (task.deleted) {
                    if (task.googleTaskId != null) {
                        remote.deleteTask(listId, task.googleTaskId);
                    }
                } else if (task.googleTaskId == null) {
                    // The returned remote id is kept on the task, so the next sync updates it
                    // instead of inserting it again.
                    task.googleTaskId = remote.insertTask(listId, toRemote(task));
                } else {
                    remote.updateTask(listId, toRemote(task));
                }
            }
            task.updateFlag = false;
            store.updateTaskRow(task);
        }
    }

    /** A list's task order (order_changed) and its cleared completed tasks (delete_completed). */
    private void pushListChanges(GoogleTaskStore store, GoogleTasksStandIn remote) {
        for (GoogleTaskList list : queryTaskLists("order_changed = ? OR delete_completed = ?", "1", "1")) {
            String listId = list.googleTaskListId;
            if (!list.deleted && listId != null) {
                if (list.orderChanged) {
                    String previous = null;
                    // Walks the list's tasks in the store's order and moves each task that has a
                    // remote id after the previous such task; the first one goes with a null
                    // previous. Tasks not yet on Google Tasks are skipped and do not break the
                    // chain.
                    for (GoogleTask task : store.getTasks(list.id, 3, 2)) {
                        if (task.googleTaskId != null) {
                            remote.moveTask(listId, task.googleTaskId, previous);
                            previous = task.googleTaskId;
                        }
                    }
                }
                if (list.deleteCompleted) {
                    remote.clearCompleted(listId);
                }
            }
            // Both marks are cleared even for a deleted list or one with no remote id, where
            // nothing was sent.
            list.orderChanged = false;
            list.deleteCompleted = false;
            store.updateTaskListRow(list);
        }
    }

    /**
     * Remote lists are matched to local rows by google id, then created or renamed, and each
     * list's tasks are matched within that local list. The ids seen are collected so that
     * removeStaleTasks and removeStaleTaskLists can drop local rows whose ids Google Tasks did not
     * return.
     */
    private void pull(GoogleTaskStore store, GoogleTasksStandIn remote) {
        List<String> listIds = new ArrayList<String>();
        for (GoogleTasksStandIn.TaskList remoteList : remote.lists()) {
            GoogleTaskList list = store.findTaskListByGoogleId(remoteList.id);
            if (list == null) {
                list = new GoogleTaskList();
                list.googleTaskListId = remoteList.id;
                list.name = remoteList.title;
                list.id = store.insertTaskList(list);
            } else {
                list.name = remoteList.title;
                store.updateTaskListRow(list);
            }
            List<String> taskIds = new ArrayList<String>();
            for (GoogleTasksStandIn.Task remoteTask : remote.tasks(remoteList.id)) {
                GoogleTask task = store.findTaskByGoogleId(list.id, remoteTask.id);
                boolean isNew = (task == null);
                if (isNew) {
                    task = new GoogleTask();
                    task.taskListId = list.id;
                    task.googleTaskId = remoteTask.id;
                }
                task.title = remoteTask.title;
                task.note = remoteTask.notes;
                task.dueFlag = (remoteTask.due != null);
                task.dueDate = task.dueFlag ? remoteTask.due : 0;
                task.completed = remoteTask.completed;
                task.hidden = remoteTask.hidden;
                task.position = remoteTask.position;
                task.updated = remoteTask.updated;
                // taskOrder is the task's index in the order remote.tasks returns them: the first
                // gets 0, the third 2.
                task.taskOrder = taskIds.size();
                if (isNew) {
                    store.insertTask(task);
                } else {
                    store.updateTaskRow(task);
                }
                taskIds.add(remoteTask.id);
            }
            store.removeStaleTasks(list.id, taskIds);
            listIds.add(remoteList.id);
        }
        store.removeStaleTaskLists(listIds);
    }

    private List<GoogleTaskList> queryTaskLists(String where, String... whereArgs) {
        List<GoogleTaskList> lists = new ArrayList<GoogleTaskList>();
        Cursor cursor = getContentResolver().query(TaskListContract.CONTENT_URI,
                TaskListContract.PROJECTION, where, whereArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                lists.add(GoogleTaskStore.cursorToTaskList(cursor));
            }
            cursor.close();
        }
        return lists;
    }

    private static GoogleTasksStandIn.Task toRemote(GoogleTask task) {
        GoogleTasksStandIn.Task remoteTask = new GoogleTasksStandIn.Task();
        remoteTask.id = task.googleTaskId;
        remoteTask.title = task.title;
        remoteTask.notes = task.note;
        // due goes out as null when dueFlag is off, whatever dueDate holds; pull maps null back to
        // dueFlag false and dueDate 0.
        remoteTask.due = task.dueFlag ? Long.valueOf(task.dueDate) : null;
        remoteTask.completed = task.completed;
        remoteTask.hidden = task.hidden;
        return remoteTask;
    }
}
