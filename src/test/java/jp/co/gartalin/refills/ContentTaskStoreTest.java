/*
 * Exercises ContentTaskStore under Robolectric through the TaskDataSource names, checking insert
 * order, filter and sort codes, due-date reads, moves, soft deletes, hiding and counts. Helpers
 * build lists and tasks and turn results into title lists, so each assertion compares plain
 * orderings. The assertions assume each test starts with no rows.
 */
package jp.co.gartalin.refills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ContentTaskStoreTest {
    private final ContentTaskStore store = new ContentTaskStore(RuntimeEnvironment.getApplication());

    private long addList(String title) {
        GoogleTaskList list = new GoogleTaskList();
        list.title = title;
        return store.insertTaskList(list);
    }

    /**
     * A null due gives hasDueDate false and dueDate 0; notes is the title plus " notes", which is
     * checked on read.
     */
    private long addTask(long listId, String title, boolean completed, boolean hidden, Long due) {
        GoogleTask task = new GoogleTask();
        task.taskListId = listId;
        task.title = title;
        task.notes = title + " notes";
        task.completed = completed;
        task.hidden = hidden;
        task.hasDueDate = (due != null);
        task.dueDate = (due != null) ? due : 0;
        return store.insertTask(task);
    }

    /**
     * Lists are read by title, the field ContentTaskStore fills, not by name.
     */
    private static List<String> titles(List<? extends Object> items) {
        List<String> titles = new ArrayList<String>();
        for (Object item : items) {
            titles.add((item instanceof GoogleTask) ? ((GoogleTask) item).title : ((GoogleTaskList) item).title);
        }
        return titles;
    }

    @Test
    public void addsListsAndTasksAndReadsThemBack() {
        long work = addList("Work");
        long home = addList("Home");
        // A new list goes to the end; the second name of getAllTaskLists answers too.
        assertEquals(Arrays.asList("Work", "Home"), titles(store.getTaskLists()));
        // List order counts from 0 in insert order, so the second list has order 1.
        assertEquals(1, store.getTaskList(home).order);

        long open = addTask(work, "open", false, true, 300L);
        addTask(work, "done", true, false, null);
        long hidden = addTask(work, "hidden", true, true, 100L);
        // A new task goes to the top of its list.
        assertEquals(Arrays.asList("hidden", "done", "open"), titles(store.getTasks(work, 3, 2)));
        // Each insert takes an order one below the current top: open 0, done -1, hidden -2.
        assertEquals(-2, store.getTask(hidden).order);

        GoogleTask read = store.getTask(open);
        assertEquals("open notes", read.notes);
        assertTrue(read.hasDueDate);
        assertEquals(300L, read.dueDate);
        // Hidden is kept only on a completed task.
        assertFalse(read.hidden);
        assertTrue(store.getTask(hidden).hidden);

        // The filter codes, as these lines show them: 0 leaves out hidden tasks, 1 keeps completed
        // ones, 2 keeps incomplete ones, 4 keeps completed ones that are not hidden, and 3 keeps
        // all.
        assertEquals(Arrays.asList("done", "open"), titles(store.getTasks(work, 0, 2)));
        assertEquals(Arrays.asList("hidden", "done"), titles(store.getTasks(work, 1, 2)));
        assertEquals(Arrays.asList("open"), titles(store.getTasks(work, 2, 2)));
        assertEquals(Arrays.asList("done"), titles(store.getTasks(work, 4, 2)));
        // Sort 1: tasks with a due date first, earliest first, then the list order.
        assertEquals(Arrays.asList("hidden", "open", "done"), titles(store.getTasks(work, 3, 1)));
        assertTrue(store.getTasks(home, 3, 2).isEmpty());
    }

    @Test
    public void readsDueTasksOfOneListOrOfEvery() {
        long work = addList("Work");
        long home = addList("Home");
        addTask(work, "w100", false, false, 100L);
        addTask(work, "w300", false, false, 300L);
        addTask(work, "none", false, false, null);
        addTask(home, "h200", false, false, 200L);

        // The none task has dueDate 0, which is at or before 250, yet it is not read, so a task
        // needs a due date to be read here. Across lists, the results come out earliest due first.
        assertEquals(Arrays.asList("w100"), titles(store.getDueTasks(work, 250)));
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
        List<GoogleTask> tasks = store.getTasks(work, 3, 2);
        assertEquals(Arrays.asList("t3", "t2", "t1", "t0"), titles(tasks));

        // Moving down: t3 lands just after its base, t1.
        assertTrue(store.moveTask(list, tasks.get(0), tasks.get(2)));
        tasks = store.getTasks(work, 3, 2);
        assertEquals(Arrays.asList("t2", "t1", "t3", "t0"), titles(tasks));
        // Moving up: t0 lands just before its base, t2, which was on top.
        assertTrue(store.moveTask(list, tasks.get(3), tasks.get(0)));
        tasks = store.getTasks(work, 3, 2);
        assertEquals(Arrays.asList("t0", "t2", "t1", "t3"), titles(tasks));
        // A task moved onto itself reports false.
        assertFalse(store.moveTask(list, tasks.get(1), tasks.get(1)));

        addList("Home");
        addList("Misc");
        List<GoogleTaskList> lists = store.getAllTaskLists();
        // Lists move the same way: Work, moved down onto Misc, ends up after it.
        assertTrue(store.moveTaskList(lists.get(0), lists.get(2)));
        lists = store.getAllTaskLists();
        assertEquals(Arrays.asList("Home", "Misc", "Work"), titles(lists));
        // lists still holds Home, Misc, Work, so this moves Work up to just before Misc.
        assertTrue(store.moveTaskList(lists.get(2), lists.get(1)));
        assertEquals(Arrays.asList("Home", "Work", "Misc"), titles(store.getAllTaskLists()));
        assertFalse(store.moveTaskList(lists.get(0), lists.get(0)));
    }

    @Test
    public void updatesAndSoftDeletesTasksAndLists() {
        long work = addList("Work");
        long home = addList("Home");
        long keep = addTask(work, "keep", false, false, null);
        long drop = addTask(work, "drop", false, false, null);
        addTask(home, "chore", false, false, null);

        GoogleTask task = store.getTask(keep);
        task.title = "kept";
        assertEquals(1, store.updateTask(task));
        GoogleTaskList list = store.getTaskList(home);
        list.title = "House";
        assertEquals(1, store.updateTaskList(list));

        // deleteTask counts one row and removes the task from getTasks, but it only marks the row.
        assertEquals(1, store.deleteTask(drop));
        assertEquals(Arrays.asList("kept"), titles(store.getTasks(work, 3, 2)));
        // The row stays: getTask reads deleted rows too.
        assertEquals("drop", store.getTask(drop).title);

        // The list and its one task.
        assertEquals(2, store.deleteTaskList(home));
        assertEquals(Arrays.asList("Work"), titles(store.getAllTaskLists()));
        // Unlike getTask, getTaskList returns null for a deleted row.
        assertNull(store.getTaskList(home));
        assertTrue(store.getTasks(home, 3, 2).isEmpty());

        // A missing id gives 0 rows and null, not an exception.
        assertEquals(0, store.deleteTask(999));
        assertNull(store.getTask(999));
        task.id = 999;
        assertEquals(0, store.updateTask(task));
    }

    @Test
    public void hidesCompletedTasks() {
        long work = addList("Work");
        addTask(work, "open", false, false, null);
        addTask(work, "done", true, false, null);
        addTask(work, "gone", true, true, null);

        // Through the other name of hideCompletedTasks.
        assertEquals(1, store.clearCompletedTasks(work));
        // The first call counted 1 because gone was already hidden; now filter 0 shows only the
        // open task.
        assertEquals(Arrays.asList("open"), titles(store.getTasks(work, 0, 2)));
        // A second call returns 0, since both completed tasks are already hidden.
        assertEquals(0, store.hideCompletedTasks(work));
    }

    @Test
    public void countsIncompleteAndOverdueTasks() {
        Instant now = Instant.parse("2026-06-15T12:00:00Z");
        // Moves the shadow clock forward by the gap, so currentTimeMillis reads noon UTC of the
        // test's day; cutoff is midnight UTC of that same day.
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

        // Five incomplete tasks across both lists; done is the only completed one.
        assertEquals(5, store.getIncompleteTaskCount());
        assertEquals(3, store.countIncompleteTasks(work));
        // Overdue counts incomplete tasks due at or before the cutoff: late, today and home's
        // late. later, undated and the completed done are left out, and work alone has 2.
        assertEquals(3, store.getOverdueTaskCount());
        assertEquals(2, store.countDueTasks(work));
    }
}
