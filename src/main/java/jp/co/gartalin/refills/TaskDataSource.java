/*
 * Declares the operations both task stores offer. Each pair of same-job names calls the other by
 * default, so a subclass must override at least one name of every pair it will be called through.
 * If it overrides neither, a call on either name recurses until the stack overflows. The abstract
 * methods have no second name.
 */
package jp.co.gartalin.refills;

import java.util.List;

/**
 * Base of the task stores. The two stores name some jobs differently; each pair below is one job
 * under two names, and each name's default calls the other, so a store overrides the name it has
 * and answers both.
 */
public abstract class TaskDataSource {

	public abstract long insertTask(GoogleTask task);

	public long addTask(GoogleTask task) {
		return insertTask(task);
	}

	public abstract long insertTaskList(GoogleTaskList taskList);

	public long addTaskList(GoogleTaskList taskList) {
		return insertTaskList(taskList);
	}

	public List<GoogleTaskList> getAllTaskLists() {
		return getTaskLists();
	}

	public List<GoogleTaskList> getTaskLists() {
		return getAllTaskLists();
	}

	public abstract List<GoogleTask> getTasks(long taskListId, int filter, int sort);

	public abstract List<GoogleTask> getDueTasks(long taskListId, long dueDate);

	public abstract GoogleTaskList getTaskList(long taskListId);

	public abstract GoogleTask getTask(long taskId);

	public abstract boolean moveTask(GoogleTaskList taskList, GoogleTask task, GoogleTask baseTask);

	public abstract boolean moveTaskList(GoogleTaskList taskList, GoogleTaskList baseTaskList);

	public abstract int deleteTask(long taskId);

	public int hideCompletedTasks(long taskListId) {
		return clearCompletedTasks(taskListId);
	}

	public int clearCompletedTasks(long taskListId) {
		return hideCompletedTasks(taskListId);
	}

	public abstract int updateTask(GoogleTask task);

	public abstract int updateTaskList(GoogleTaskList taskList);

	public int deleteTaskList(long taskListId) {
		return deleteTaskListAndTasks(taskListId);
	}

	public int deleteTaskListAndTasks(long taskListId) {
		return deleteTaskList(taskListId);
	}

	/**
	 * Four count pairs follow: incomplete tasks and overdue tasks, each over all lists or over one
	 * list id. The overloads keep the with-id and without-id pairs apart.
	 */
	public int getIncompleteTaskCount() {
		return countAllIncompleteTasks();
	}

	public int countAllIncompleteTasks() {
		return getIncompleteTaskCount();
	}

	public int getIncompleteTaskCount(long taskListId) {
		return countIncompleteTasks(taskListId);
	}

	public int countIncompleteTasks(long taskListId) {
		return getIncompleteTaskCount(taskListId);
	}

	public int getOverdueTaskCount() {
		return countDueTasks();
	}

	public int countDueTasks() {
		return getOverdueTaskCount();
	}

	public int getOverdueTaskCount(long taskListId) {
		return countDueTasks(taskListId);
	}

	public int countDueTasks(long taskListId) {
		return getOverdueTaskCount(taskListId);
	}
}
