/*
 * Exercises GoogleTaskStore against the Robolectric application's storage. Reads, filters,
 * orderings, moves, updates, soft deletes, counts and the calls the sync side uses are all
 * covered. Most writing calls also queue a start of GoogleTaskAsyncService. nextSync takes that
 * start off the shadow queue and reduces it to its mode, count and reload extras, so the tests can
 * check which call queued what. Tests clear the queue before the call under test, so only its own
 * start is seen.
 */
package jp.co.gartalin.refills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GoogleTaskStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GoogleTaskStore store = new GoogleTaskStore(app);

    private long addList(String name) {
        GoogleTaskList list = new GoogleTaskList();
        list.name = name;
        return store.addTaskList(list);
    }

    private long addTask(long listId, String title, boolean completed, boolean hidden, Long due) {
        GoogleTask task = new GoogleTask();
        task.taskListId = listId;
        task.title = title;
        task.completed = completed;
        task.hidden = hidden;
        // A null due means no due date: dueFlag goes false and dueDate gets 0.
        task.dueFlag = (due != null);
        task.dueDate = (due != null) ? due : 0;
        return store.addTask(task);
    }

    /**
     * Accepts tasks and lists alike. Any item that is not a GoogleTask is cast to GoogleTaskList
     * and gives its name.
     */
    private static List<String> titles(List<? extends Object> items) {
        List<String> titles = new ArrayList<String>();
        for (Object item : items) {
            titles.add((item instanceof GoogleTask) ? ((GoogleTask) item).title : ((GoogleTaskList) item).name);
        }
        return titles;
    }

    /** The mode, count and reload extras of the next service start, or null when none is left. */
    private String nextSync() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return null;
        }
        // Every start must target GoogleTaskAsyncService; the extras are read with 0 and false as
        // defaults when absent.
        assertEquals(GoogleTaskAsyncService.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("GOOGLE_TASK_SYNC_MODE_INTENT_KEY", 0) + "/"
                + intent.getIntExtra("GOOGLE_TASK_SYNC_COUNT_INTENT_KEY", 0) + "/"
                + intent.getBooleanExtra("GOOGLE_TASK_SYNC_FINISHED_FORCE_RELOAD_KEY", false);
    }

    @Test
    public void addsListsAndTasksAndReadsThemBack() {
        long work = addList("Work");
        // Adding a list queues mode 5, count 1, without reload.
        assertEquals("5/1/false", nextSync());
        long home = addList("Home");
        // Through the other name of getTaskLists.
        assertEquals(Arrays.asList("Work", "Home"), titles(store.getAllTaskLists()));
        // The second list gets order 1, one past the first.
        assertEquals(1, store.getTaskList(home).taskListOrder);
        // A new list carries updateFlag until a sync clears it.
        assertTrue(store.getTaskList(work).updateFlag);

        long open = addTask(work, "open", false, true, 300L);
        // Drops the start queued by adding "open", so the next check sees the one from "done".
        shadowOf(app).clearStartedServices();
        long done = addTask(work, "done", true, false, null);
        // A task add queues the same mode and count as a list add, but with reload set.
        assertEquals("5/1/true", nextSync());
        addTask(work, "hidden", true, true, 100L);
        // Added as open, done, hidden: 3,2 returns them newest first and 3,3 in the order they
        // were added.
        assertEquals(Arrays.asList("hidden", "done", "open"), titles(store.getTasks(work, 3, 2)));
        assertEquals(Arrays.asList("open", "done", "hidden"), titles(store.getTasks(work, 3, 3)));

        GoogleTask read = store.getTask(open);
        assertTrue(read.updateFlag);
        assertTrue(read.dueFlag);
        assertEquals(300L, read.dueDate);
        // The note was never set but reads back as an empty string, not null.
        assertEquals("", read.note);
        // "open" was added with hidden set but reads back not hidden; only the completed "hidden"
        // task keeps the flag.
        assertFalse(read.hidden);
        // The completed task reads back with taskOrder -1.
        assertEquals(-1, store.getTask(done).taskOrder);

        // Observed results: 0,0 leaves out the hidden task; 1,2 gives the two completed ones; 2,2
        // only the open one; 4,2 the completed task that is not hidden.
        assertEquals(Arrays.asList("done", "open"), titles(store.getTasks(work, 0, 0)));
        assertEquals(Arrays.asList("hidden", "done"), titles(store.getTasks(work, 1, 2)));
        assertEquals(Arrays.asList("open"), titles(store.getTasks(work, 2, 2)));
        assertEquals(Arrays.asList("done"), titles(store.getTasks(work, 4, 2)));
        // With 3,1 the dated tasks come first by due value, 100 then 300, and the undated one
        // last.
        assertEquals(Arrays.asList("hidden", "open", "done"), titles(store.getTasks(work, 3, 1)));

        // A list that does not exist takes no task.
        shadowOf(app).clearStartedServices();
        // List 999 does not exist: the add returns -1, queues no start, and no row 999 appears.
        assertEquals(-1, addTask(999, "orphan", false, false, null));
        assertNull(nextSync());
        assertNull(store.getTask(999));
    }

    @Test
    public void readsDueTasksOfOneListOrOfEvery() {
        long work = addList("Work");
        long home = addList("Home");
        addTask(work, "w100", false, false, 100L);
        addTask(work, "w300", false, false, 300L);
        addTask(work, "none", false, false, null);
        addTask(home, "h200", false, false, 200L);

        // At bound 250 only w100 is due: w300 is later and the undated task never counts.
        assertEquals(Arrays.asList("w100"), titles(store.getDueTasks(work, 250)));
        // Both -1 and 0 take every list. At 300 the bound is inclusive and the result is sorted by
        // due value across lists: 100, 200, 300.
        assertEquals(Arrays.asList("w100", "h200"), titles(store.getDueTasks(-1, 250)));
        assertEquals(Arrays.asList("w100", "h200", "w300"), titles(store.getDueTasks(0, 300)));
    }

    @Test
    public void movesTasksAndListsDownAndUp() {
        long work = addList("Work");
        for (String title : new String[] { "t0", "t1", "t2", "t3" }) {
            addTask(work, title, false, false, null);
        }
        GoogleTaskList list = store.getTaskList(work);
        // Newest first, so tasks is t3, t2, t1, t0.
        List<GoogleTask> tasks = store.getTasks(work, 3, 2);
        shadowOf(app).clearStartedServices();

        // t3 is moved to t1's place and the tasks between shift up, giving t2, t1, t3, t0. A task
        // move queues mode 21, count 1.
        assertTrue(store.moveTask(list, tasks.get(0), tasks.get(2)));
        assertEquals("21/1/false", nextSync());
        assertTrue(store.getTaskList(work).orderChanged);
        tasks = store.getTasks(work, 3, 2);
        assertEquals(Arrays.asList("t2", "t1", "t3", "t0"), titles(tasks));
        // Moving t0 from the end onto t2 at the top shifts the rest down: t0, t2, t1, t3.
        assertTrue(store.moveTask(list, tasks.get(3), tasks.get(0)));
        tasks = store.getTasks(work, 3, 2);
        assertEquals(Arrays.asList("t0", "t2", "t1", "t3"), titles(tasks));
        // Discards the start from the second move, so the next check can show that a no-op queues
        // nothing.
        nextSync();
        // Moving a task onto itself returns false and queues no start.
        assertFalse(store.moveTask(list, tasks.get(1), tasks.get(1)));
        assertNull(nextSync());

        addList("Home");
        addList("Misc");
        shadowOf(app).clearStartedServices();
        List<GoogleTaskList> lists = store.getTaskLists();
        // Work moves from first place to Misc's place: Home, Misc, Work.
        assertTrue(store.moveTaskList(lists.get(0), lists.get(2)));
        lists = store.getTaskLists();
        assertEquals(Arrays.asList("Home", "Misc", "Work"), titles(lists));
        // With the refreshed order, Work goes up onto Misc: Home, Work, Misc.
        assertTrue(store.moveTaskList(lists.get(2), lists.get(1)));
        assertEquals(Arrays.asList("Home", "Work", "Misc"), titles(store.getTaskLists()));
        assertFalse(store.moveTaskList(lists.get(0), lists.get(0)));
        // List moves queue no service start, unlike task moves.
        assertNull(nextSync());
    }

    @Test
    public void updatesInPlaceOrIntoAnotherList() {
        long work = addList("Work");
        long home = addList("Home");
        addTask(home, "chore", false, false, null);
        long id = addTask(work, "task", false, false, null);
        GoogleTask task = store.getTask(id);
        task.googleTaskId = "g-task";
        task.updateFlag = false;
        // updateTaskRow writes the fields as given, so the task looks already synced: it has a
        // remote id and no pending flag.
        store.updateTaskRow(task);
        shadowOf(app).clearStartedServices();

        task.title = "renamed";
        // An in-place update changes one row, sets updateFlag again, keeps the remote id and
        // queues mode 5.
        assertEquals(1, store.updateTask(task));
        assertEquals("5/1/false", nextSync());
        assertTrue(store.getTask(id).updateFlag);
        assertEquals("g-task", store.getTask(id).googleTaskId);

        task.taskListId = home;
        // A change of list touches two rows. The old row is marked deleted and flagged, so the
        // deletion can be pushed. A new row, without a remote id, takes the task in the new list,
        // and task.id is set to it.
        assertEquals(2, store.updateTask(task));
        GoogleTask old = store.getTask(id);
        assertTrue(old.deleted);
        assertTrue(old.updateFlag);
        assertTrue(task.id != id);
        GoogleTask moved = store.getTask(task.id);
        assertNull(moved.googleTaskId);
        // The moved task lands ahead of the existing "chore".
        assertEquals(Arrays.asList("renamed", "chore"), titles(store.getTasks(home, 3, 2)));
        assertTrue(store.getTasks(work, 3, 2).isEmpty());

        GoogleTaskList list = store.getTaskList(home);
        list.name = "House";
        list.updateFlag = false;
        store.updateTaskListRow(list);
        // updateTaskList sets updateFlag again even though the row was just written with it false.
        assertEquals(1, store.updateTaskList(list));
        assertTrue(store.getTaskList(home).updateFlag);
        assertEquals("House", store.getTaskList(home).name);

        // Unknown ids change nothing.
        task.id = 999;
        assertEquals(0, store.updateTask(task));
        task.taskListId = 999;
        // The row write also reports 0 when both the task id and list id are unknown.
        assertEquals(0, store.updateTaskRow(task));
    }

    @Test
    public void softDeletesTasksAndLists() {
        long work = addList("Work");
        long home = addList("Home");
        long misc = addList("Misc");
        long drop = addTask(work, "drop", false, false, null);
        addTask(work, "keep", false, false, null);
        addTask(home, "chore", false, false, null);
        addTask(home, "cleared", true, true, null);
        addTask(misc, "odd", false, false, null);
        GoogleTaskList synced = store.getTaskList(misc);
        // Misc is written with updateFlag false so the quiet delete below can be seen to leave it
        // that way.
        synced.updateFlag = false;
        store.updateTaskListRow(synced);
        shadowOf(app).clearStartedServices();

        // Soft delete: the row stays readable, marked deleted and flagged for push, and it drops
        // out of getTasks.
        assertEquals(1, store.deleteTask(drop));
        assertEquals("5/1/false", nextSync());
        GoogleTask deleted = store.getTask(drop);
        assertTrue(deleted.deleted);
        assertTrue(deleted.updateFlag);
        assertEquals(Arrays.asList("keep"), titles(store.getTasks(work, 3, 2)));
        assertEquals(0, store.deleteTask(999));

        // Through the other name of deleteTaskListAndTasks: the list and its visible task.
        assertEquals(2, store.deleteTaskList(home));
        assertEquals("5/1/false", nextSync());
        // The list row stays readable by id, marked deleted and flagged, while its completed
        // hidden task is left as it was.
        assertTrue(store.getTaskList(home).deleted);
        assertTrue(store.getTaskList(home).updateFlag);
        assertEquals(Arrays.asList("cleared"), titles(store.getTasks(home, 3, 2)));

        // deleteTaskListQuietly also touches the list and its task, but queues no start and does
        // not set updateFlag.
        assertEquals(2, store.deleteTaskListQuietly(misc));
        assertNull(nextSync());
        assertTrue(store.getTaskList(misc).deleted);
        assertFalse(store.getTaskList(misc).updateFlag);
        // Deleted lists drop out of getTaskLists.
        assertEquals(Arrays.asList("Work"), titles(store.getTaskLists()));
        assertEquals(0, store.deleteTaskListAndTasks(999));
    }

    @Test
    public void clearsCompletedTasks() {
        long work = addList("Work");
        addTask(work, "open", false, false, null);
        addTask(work, "done", true, false, null);
        shadowOf(app).clearStartedServices();

        // One task hidden, and the list marked.
        assertEquals(2, store.hideCompletedTasks(work));
        // This call queues -1 for both mode and count, unlike the other writes.
        assertEquals("-1/-1/false", nextSync());
        assertTrue(store.getTaskList(work).deleteCompleted);
        // The list keeps deleteCompleted set until a sync clears it, as GoogleTaskAsyncServiceTest
        // checks.
        assertEquals(Arrays.asList("open"), titles(store.getTasks(work, 0, 2)));
        assertEquals(0, store.clearCompletedTasks(999));
    }

    @Test
    public void countsIncompleteAndOverdueTasks() {
        Instant now = Instant.parse("2026-06-15T12:00:00Z");
        // Moves the Robolectric clock to noon UTC; cutoff is the midnight at the start of that
        // day.
        ShadowSystemClock.advanceBy(Duration.ofMillis(now.toEpochMilli() - ShadowSystemClock.currentTimeMillis()));
        long cutoff = Instant.parse("2026-06-15T00:00:00Z").toEpochMilli();

        long work = addList("Work");
        long home = addList("Home");
        addTask(work, "late", false, false, cutoff - 1);
        addTask(work, "today", false, false, cutoff);
        addTask(work, "later", false, false, cutoff + 86400000L);
        addTask(work, "done", true, false, cutoff - 1);
        addTask(home, "late", false, false, cutoff - 1);
        addTask(home, "undated", false, false, null);

        // Incomplete tasks across lists: five, as only "done" is completed.
        assertEquals(5, store.countAllIncompleteTasks());
        assertEquals(3, store.getIncompleteTaskCount(work));
        // Counted: the two "late" tasks and "today", due exactly at cutoff. "later", the undated
        // task and the completed task are not.
        assertEquals(3, store.countDueTasks());
        // For Work alone: "late" and "today" give 2.
        assertEquals(2, store.getOverdueTaskCount(work));
    }

    @Test
    public void answersTheSyncSideCalls() {
        // Nothing has been added yet, so the store reports no lists.
        assertTrue(store.hasNoTaskLists());
        long work = addList("Work");
        long home = addList("Home");
        assertFalse(store.hasNoTaskLists());
        GoogleTaskList list = store.getTaskList(work);
        list.googleTaskListId = "g-work";
        list.updateFlag = false;
        store.updateTaskListRow(list);
        assertEquals("g-work", store.getGoogleTaskListId(work));
        // An unknown local id gives null rather than failing.
        assertNull(store.getGoogleTaskListId(999));
        assertEquals(work, store.findTaskListByGoogleId("g-work").id);

        long pushed = addTask(work, "pushed", false, false, null);
        long pending = addTask(work, "pending", false, false, null);
        for (long id : new long[] { pushed, pending }) {
            GoogleTask task = store.getTask(id);
            task.googleTaskId = "g-" + task.title;
            // Only "pending" keeps updateFlag, so the stale-task sweep below can tell the two
            // apart.
            task.updateFlag = (id == pending);
            store.updateTaskRow(task);
        }
        assertEquals(pushed, store.findTaskByGoogleId(work, "g-pushed").id);
        // The lookup is scoped to the list; the same remote id under Home finds nothing.
        assertNull(store.findTaskByGoogleId(home, "g-pushed"));

        // Rows still to be pushed stay.
        assertEquals(1, store.removeStaleTasks(work, Collections.<String>emptyList()));
        assertNull(store.findTaskByGoogleId(work, "g-pushed"));
        assertEquals(pending, store.findTaskByGoogleId(work, "g-pending").id);

        // Only Work has update_flag 0 and no Google id in the list: it goes with its task.
        assertEquals(2, store.removeStaleTaskLists(Arrays.asList("g-other")));
        assertNull(store.findTaskListByGoogleId("g-work"));
        // Work is still readable by local id, with the flag false, but it drops out of
        // getTaskLists and of the remote-id lookup.
        assertFalse(store.getTaskList(work).updateFlag);
        assertEquals(Arrays.asList("Home"), titles(store.getTaskLists()));

        // Every row of both tables, deleted or not.
        assertEquals(4, store.clearAll());
        // After clearAll even a lookup by local id returns null, so rows are removed, not just
        // marked.
        assertNull(store.getTaskList(work));
    }
}
