/*
 * Runs GoogleTaskAsyncService against the GoogleTasksStandIn remote, with a GoogleTaskStore on the
 * Robolectric application as the local side. Store calls queue service starts, and runStartedSyncs
 * replays them the way Android would. The remote's lists and tasks are then read to check that
 * local changes were pushed. Other tests change the remote directly and start the service with a
 * bare Intent to check that those changes are pulled. The last test checks which syncs end with
 * the ACTION_SYNC_FINISHED broadcast.
 */
package jp.co.gartalin.refills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.gartalin.refills.stub.GoogleTasksStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleTaskAsyncServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GoogleTaskStore store = new GoogleTaskStore(app);
    /**
     * The remote comes from getInstance, and the assertions read its lists and tasks directly
     * instead of going through the service.
     */
    private final GoogleTasksStandIn remote = GoogleTasksStandIn.getInstance();

    /** Runs the service once for each start that the store asked for, as Android would. */
    private void runStartedSyncs() {
        Intent intent;
        // Each pass takes the next queued start off the shadow's queue, so a start queued while a
        // sync is being handled is also run before the loop ends. Every start gets a freshly built
        // service whose handleIntent runs synchronously.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(GoogleTaskAsyncService.class, intent).create().handleIntent();
        }
    }

    private long addList(String name) {
        GoogleTaskList list = new GoogleTaskList();
        list.name = name;
        return store.addTaskList(list);
    }

    private long addTask(long listId, String title) {
        GoogleTask task = new GoogleTask();
        task.taskListId = listId;
        task.title = title;
        return store.addTask(task);
    }

    private GoogleTasksStandIn.TaskList remoteList(String id) {
        for (GoogleTasksStandIn.TaskList list : remote.lists()) {
            if (list.id.equals(id)) {
                return list;
            }
        }
        return null;
    }

    private List<String> remoteTitles(String listId, boolean visibleOnly) {
        List<String> titles = new ArrayList<String>();
        for (GoogleTasksStandIn.Task task : remote.tasks(listId)) {
            // With visibleOnly, hidden remote tasks are skipped. Tasks that were cleared as
            // completed show up this way.
            if (!(visibleOnly && task.hidden)) {
                titles.add(task.title);
            }
        }
        return titles;
    }

    @Test
    public void pushesLocalChanges() {
        long work = addList("Work");
        long first = addTask(work, "first");
        long second = addTask(work, "second");
        // Both adds queued starts; draining them creates the list and both tasks on the remote.
        runStartedSyncs();

        GoogleTaskList list = store.getTaskList(work);
        assertFalse(list.updateFlag);
        String listId = list.googleTaskListId;
        assertEquals("Work", remoteList(listId).title);
        // The remote lists the later task first, in the same order getTasks(work, 3, 2) gives
        // locally.
        assertEquals(Arrays.asList("second", "first"), remoteTitles(listId, false));
        GoogleTask task = store.getTask(first);
        assertFalse(task.updateFlag);
        // After the push the local row holds the remote id, and findTaskByGoogleId resolves it
        // within the list.
        assertEquals(task.googleTaskId, store.findTaskByGoogleId(work, task.googleTaskId).googleTaskId);

        list.name = "Office";
        store.updateTaskList(list);
        task.completed = true;
        task.dueFlag = true;
        task.dueDate = 86400000L;
        store.updateTask(task);
        // Newest first, so get(0) is "second" and get(1) is "first". Moving "second" onto "first"
        // reverses them, and the remote then shows "first", "second".
        List<GoogleTask> tasks = store.getTasks(work, 3, 2);
        store.moveTask(store.getTaskList(work), tasks.get(0), tasks.get(1));
        runStartedSyncs();
        assertEquals("Office", remoteList(listId).title);
        assertEquals(Arrays.asList("first", "second"), remoteTitles(listId, false));
        // Index 0 is now "first", whose due value arrives unchanged. orderChanged is reset once
        // the move has been synced.
        assertEquals(Long.valueOf(86400000L), remote.tasks(listId).get(0).due);
        assertFalse(store.getTaskList(work).orderChanged);

        store.clearCompletedTasks(work);
        runStartedSyncs();
        // "first" is only hidden on the remote, not removed: after "second" is deleted, the full
        // listing still holds "first".
        assertEquals(Arrays.asList("second"), remoteTitles(listId, true));
        assertFalse(store.getTaskList(work).deleteCompleted);

        store.deleteTask(second);
        runStartedSyncs();
        assertEquals(Arrays.asList("first"), remoteTitles(listId, false));
        // The local row stays readable after its deletion is pushed, with updateFlag cleared.
        assertFalse(store.getTask(second).updateFlag);

        store.deleteTaskListAndTasks(work);
        runStartedSyncs();
        assertNull(remoteList(listId));
        // The local list row also outlives the remote deletion, with its flag cleared.
        assertFalse(store.getTaskList(work).updateFlag);
    }

    @Test
    public void pullsRemoteChanges() {
        long work = addList("Work");
        addTask(work, "keep");
        long drop = addTask(work, "drop");
        runStartedSyncs();
        String listId = store.getGoogleTaskListId(work);
        String dropId = store.getTask(drop).googleTaskId;

        remote.updateList(listId, "Office");
        remote.deleteTask(listId, dropId);
        String newListId = remote.insertList("Errands");
        GoogleTasksStandIn.Task milk = new GoogleTasksStandIn.Task();
        milk.title = "milk";
        milk.due = 172800000L;
        String milkId = remote.insertTask(newListId, milk);
        // A bare Intent carries none of the store's extras, yet the run still pulls the rename,
        // the deleted task and the new list and task.
        Robolectric.buildIntentService(GoogleTaskAsyncService.class, new Intent()).create().handleIntent();

        assertEquals("Office", store.getTaskList(work).name);
        assertEquals(Arrays.asList("keep"), titlesOf(store.getTasks(work, 3, 2)));
        // A task removed on the remote is kept locally but marked deleted.
        assertTrue(store.getTask(drop).deleted);
        GoogleTaskList errands = store.findTaskListByGoogleId(newListId);
        assertEquals("Errands", errands.name);
        // Rows created from the remote start with updateFlag false, so the next run does not push
        // them back.
        assertFalse(errands.updateFlag);
        GoogleTask pulled = store.findTaskByGoogleId(errands.id, milkId);
        assertEquals("milk", pulled.title);
        // A remote due value sets dueFlag and is copied into dueDate.
        assertTrue(pulled.dueFlag);
        assertEquals(172800000L, pulled.dueDate);
        assertFalse(pulled.updateFlag);

        remote.deleteList(newListId);
        Robolectric.buildIntentService(GoogleTaskAsyncService.class, new Intent()).create().handleIntent();
        // Once the remote list is gone it can no longer be found by its remote id, but its task
        // stays readable by local id, marked deleted.
        assertNull(store.findTaskListByGoogleId(newListId));
        assertTrue(store.getTask(pulled.id).deleted);
    }

    @Test
    public void broadcastsTheEndOnlyWhenAskedTo() {
        long work = addList("Work");
        runStartedSyncs();
        // The sync started by adding a list ends without any broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        addTask(work, "task");
        runStartedSyncs();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Adding a task queues a start whose force-reload extra is true, as GoogleTaskStoreTest
        // shows, and that sync ends with exactly one broadcast.
        assertEquals(1, broadcasts.size());
        assertEquals(GoogleTaskAsyncService.ACTION_SYNC_FINISHED, broadcasts.get(0).getAction());
    }

    private static List<String> titlesOf(List<GoogleTask> tasks) {
        List<String> titles = new ArrayList<String>();
        for (GoogleTask task : tasks) {
            titles.add(task.title);
        }
        return titles;
    }
}
