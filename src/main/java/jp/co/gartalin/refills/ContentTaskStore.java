/*
 * Stores tasks and task lists through the app's content provider. On the way in it turns
 * GoogleTask and GoogleTaskList objects into ContentValues, and on the way out it builds record
 * objects from cursors. Every public method first resolves the Context held in contextRef and
 * returns a neutral value (-1, 0, null, false or an empty list) once it has been cleared. Deletes
 * are soft: rows get col_delete = 1 and a delete_date, and most read queries keep only col_delete
 * = 0. Ordering lives in col_order: inserts derive a new order from existing rows, and the move
 * methods shift a range of rows plus the moved row in one applyBatch call.
 */
package jp.co.gartalin.refills;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Time;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.gartalin.refills.provider.RefillsTaskContract;
import jp.co.gartalin.refills.provider.RefillsTaskListContract;

/**
 * Task の情報を保存する (ContentProvider).
 */
public final class ContentTaskStore extends TaskDataSource {
	
	
	/**
	 * コンテキスト参照.
	 */
	private WeakReference<Context> contextRef;
	
	
	/**
	 * コンストラクタ.
	 * 
	 * @param context
	 * コンテキスト
	 */
	public ContentTaskStore(Context context) {
		// Held weakly so this store does not keep the Context alive; after it is collected, each
		// method stops before touching the provider.
		contextRef = new WeakReference<Context>(context);
	}
	
	
	/**
	 * create/update/delete オペレーション用の ContentValues を構築する.
	 * 
	 * @param operation
	 * Insert, Update or Delete
	 * @param task
	 * Task オブジェクト
	 * @return ContentValues
	 */
	private static ContentValues buildTaskValues(int operation, GoogleTask task) {
		// The operation code picks the bookkeeping columns. 0 writes a live new row, 1 only stamps
		// update_date, 2 marks the row deleted, and any other code falls back to the insert set.
		// The common task columns below are written for every code, so a delete also rewrites the
		// task's current fields.
		ContentValues values = new ContentValues();
		
		// common values
		values.put("col_completed", (task.completed ? 1 : 0));
		// A null or empty title is stored as SQL null; col_notes below follows the same rule.
		values.put("col_title", ((TextUtils.isEmpty(task.title)) ? null : task.title));
		values.put("col_has_duedate", (task.hasDueDate ? 1 : 0));
		values.put("col_duedate", task.dueDate);
		values.put("task_list_id", task.taskListId);
		values.put("col_notes", ((TextUtils.isEmpty(task.notes)) ? null : task.notes));
		values.put("col_order", task.order);
		// A task is stored as hidden only while it is also completed. For example, hidden true
		// with completed false writes 0, so getTasks with showStyle 0 still lists it.
		values.put("hidden", ((task.hidden) && (task.completed) ? 1 : 0));
		long current = System.currentTimeMillis();		
		
		switch (operation) {
		case 0: // insert
			values.put("col_delete", 0);
			values.put("insert_date", current);
			values.put("update_date", current);
			// delete_date stays -1 until case 2 writes the current time.
			values.put("delete_date", -1);
			break;
		case 1: // update
			// An update leaves col_delete, insert_date and delete_date untouched, so it does not
			// change whether a row counts as deleted.
			values.put("update_date", current);
			break;
			
		case 2: // delete
			// The row stays in the table and only drops out of the col_delete = 0 queries.
			values.put("col_delete", 1);
			values.put("delete_date", current);
			break;
			
		default:
			values.put("col_delete", 0);
			values.put("insert_date", current);
			values.put("update_date", current);
			values.put("delete_date", -1L);
			break;
		}
		return values;
	}
	
	
	/**
	 * create/update/delete オペレーション用の ContentValues を構築する.
	 * 
	 * @param operation
	 * Insert, Update or Delete
	 * @param taskList
	 * TaskList オブジェクト
	 * @return ContentValues
	 */
	private static ContentValues buildTaskListValues(int operation, GoogleTaskList taskList) {
		
		// Uses the same operation codes and bookkeeping columns as buildTaskValues, but the only
		// list fields written are the title and order.
		ContentValues values = new ContentValues();
		
		values.put("col_list", taskList.title);
		values.put("col_order", taskList.order);
		long current = System.currentTimeMillis();		
		
		switch (operation) {
		case 0: // insert
			values.put("col_delete", 0);			
			values.put("insert_date", current);
			values.put("update_date", current);
			values.put("delete_date", -1L);
			break;
			
		case 1: // update
			values.put("update_date", current);
			break;
			
		case 2: // delete
			values.put("col_delete", 1);
			values.put("delete_date", current);
			break;

		default:
			values.put("col_delete", 0);			
			values.put("insert_date", current);
			values.put("update_date", current);
			values.put("delete_date", -1L);
			break;
		}
		return values;
	}
	
	
	/**
	 * Create a Task instance from Cursor.
	 * 
	 * @param cursor
	 * Cursor
	 * @return Task instance
	 */
	private static GoogleTask taskFromCursor(Cursor cursor) {
		// Cursor indices follow the column order of RefillsTaskContract.TASK_COLUMNS, but TaskRecord
		// takes the values in another order (2 before 1, 8 before 7). Changing either order means
		// changing these indices. Flags are true only for a stored 1, and any other value reads as
		// false.
		GoogleTask task = new TaskRecord(
			cursor.getLong(0),
			(cursor.getInt(2) == 1),
			cursor.getString(1),
			(cursor.getInt(3) == 1),
			cursor.getLong(4),
			cursor.getLong(5),
			cursor.getString(6), 
			cursor.getInt(8),
			(cursor.getInt(7) == 1));
		return task;
	}
	
	
	/**
	 * Create a TaskList instance from Cursor.
	 * 
	 * @param cursor
	 * Cursor
	 * @return
	 * TaskList instance
	 */
	private static GoogleTaskList taskListFromCursor(Cursor cursor) {
		// Indices 0 to 2 follow the column order of RefillsTaskListContract.TASK_LIST_COLUMNS.
		// Reordering those columns means changing these indices.
		GoogleTaskList taskList = new TaskListRecord(
			cursor.getLong(0),
			cursor.getString(1),
			cursor.getInt(2));
		return taskList;
	}
	
	
	/**
	 * 指示した Task を保存する.
	 * 
	 * @param task
	 * Task オブジェクト
	 * @return Task ID
	 */
	@Override
	public final long insertTask(GoogleTask task) {
		// Returns the new row id parsed from the URI the provider gives back, or -1 when the
		// Context is gone or the insert yields no URI.
		Context cntx = contextRef.get();
		if (cntx == null) {
			return -1;
		}
		
		// 並び順を算出する
		int order = 0;
		long taskListId = task.taskListId;
		Context cntx2 = contextRef.get();
		if (cntx2 == null) {
			order = 0;
		} else {
			// Reads the orders of this list's tasks in ascending order; there is no col_delete
			// condition, so soft-deleted tasks take part too.
			String[] projection2 = { "col_order" };
			Cursor cursor2 = null;
			try {
				cursor2 = 
					cntx2.getContentResolver().query(
						RefillsTaskContract.CONTENT_URI, 
						projection2, 
						"task_list_id = " + taskListId,
						null, 
						"col_order ASC ");
				if (cursor2 != null) {
					if (cursor2.moveToFirst()) {
						// The new task goes before the current first one: with orders 0, 1 and 2
						// present it gets -1. No rows or a null cursor leave it at 0.
						order = 
							(cursor2.getInt(0) - 1/* 先頭に挿入 */);
					} else {
						order = 0;
					}
				} else {
					order = 0;
				}
			} finally {
				if (cursor2 != null) {
					cursor2.close();
					cursor2 = null;
				}
			}
		}
		// Written back into the caller's object before the insert, so the caller sees the assigned
		// order.
		task.order = order;
		
		ContentResolver cr = cntx.getContentResolver();
		Uri uri = cr.insert(RefillsTaskContract.CONTENT_URI, ContentTaskStore.buildTaskValues(0, task));
		
		long result = ((uri != null) ? ContentUris.parseId(uri) : -1);
		return result;
	}
	
	
	/**
	 * 指示した TaskList を保存する.
	 * 
	 * @param taskList
	 * TaskList オブジェクト
	 * @return TaskList ID
	 */
	@Override
	public final long insertTaskList(GoogleTaskList taskList) {
		// Returns the new list id from the provider's URI, or -1 when the Context is gone or no
		// URI comes back.
		Context cntx = contextRef.get();
		if (cntx == null) {
			return -1;
		}
		
		// 並び順を算出する
		int order = 0;
		Context cntx2 = contextRef.get();
		if (cntx2 == null) {
			order = 0;
		} else {
			String[] projection2 = { "col_order" }; 
			Cursor cursor2 = null;
			try {
				cursor2 = 
					cntx2.getContentResolver().query(
						RefillsTaskListContract.CONTENT_URI, 
						projection2, 
						null, 
						null, 
						"col_order ASC ");
				if (cursor2 != null) {
					// Lists go after the current last one: with orders 0, 1 and 2 the new list
					// gets 3, and with no lists it gets 0. Soft-deleted lists are included in this
					// scan.
					if (cursor2.moveToLast()) {
						order = 
							(cursor2.getInt(0) + 1/* 末尾に追加 */);
					} else {
						order = 0;
					}
				} else {
					order = 0;
				}
			} finally {
				if (cursor2 != null) {
					cursor2.close();
					cursor2 = null;
				}
			}
		}
		// Written back into the caller's object before the insert, as in insertTask.
		taskList.order = order;
		
		ContentValues values = ContentTaskStore.buildTaskListValues(0, taskList);
		Uri uri = cntx.getContentResolver().insert(RefillsTaskListContract.CONTENT_URI, values);
		
		long result = ((uri != null) ? ContentUris.parseId(uri) : -1);
		return result;		
	}
	
	
	/**
	 * 全ての TaskList を取得する.
	 * 
	 * @return TaskList リスト
	 */
	@Override
	public final List<GoogleTaskList> getAllTaskLists() {
		// Returns the non-deleted lists in ascending col_order, or an empty list when the Context
		// is gone or the query returns null.
		List<GoogleTaskList> taskLists = new ArrayList<GoogleTaskList>();
		Context cntx = contextRef.get();
		if (cntx == null) {
			return taskLists;
		}
		
		StringBuffer where = new StringBuffer();
		where.append(
			"col_delete = 0 ");
		
		StringBuffer sortOrder = new StringBuffer();
		sortOrder.append(
			"col_order ASC ");
		
		ContentResolver cr = cntx.getContentResolver();
		Cursor cursor = null;
		try {
			// TASK_LIST_COLUMNS is the projection whose column positions taskListFromCursor reads
			// by index.
			cursor = 
				cr.query(
					RefillsTaskListContract.CONTENT_URI,
					RefillsTaskListContract.TASK_LIST_COLUMNS,
					where.toString(),
					null,
					sortOrder.toString());
			if (cursor != null) {				
				while (cursor.moveToNext()) {
					taskLists.add(ContentTaskStore.taskListFromCursor(cursor));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return taskLists;
	}
	
	
	/**
	 * 全ての Task を取得する.
	 * 
	 * @param taskListId
	 * TaskList ID
	 * @param showStyle
	 * Task の表示設定 (0: 隠していない Task, 1: 完了, 2: 未完了, 4: 隠していない完了 Task, その他: 全て)
	 * @param sortby
	 * ソートオーダー (0: 登録日, 1: 期限日, 2: 定義順, その他: 指定なし)
	 * @return Task リスト
	 */
	@Override
	public final List<GoogleTask> getTasks(long taskListId, int showStyle, int sortby) {
		// Builds the selection from the list id and col_delete = 0, then narrows it by showStyle.
		// Code 3 and any other unlisted value add no further condition.
		List<GoogleTask> tasks = new ArrayList<GoogleTask>();
		Context cntx = contextRef.get();
		if (cntx == null) {
			return tasks;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("task_list_id = " + taskListId);
		sb.append(" AND " + "col_delete = 0 ");
		switch (showStyle) {
		default:
			break;
			
		case 0:
			sb.append(" AND " + "hidden = 0 ");
			break;
			
		case 1:
			sb.append(" AND " + "col_completed = 1 ");
			break;
			
		case 2:
			sb.append(" AND " + "col_completed = 0 ");
			break;
			
		// Code 4 means completed and not hidden, the set that hideCompletedTasks acts on.
		case 4:
			sb.append(" AND " + "col_completed = 1 ");			
			sb.append(" AND " + "hidden = 0 ");
			break;
		}
		
		StringBuilder sortOrder = new StringBuilder();
		// sortby 1 has no break and falls into case 2, giving "col_has_duedate DESC, col_duedate
		// ASC, col_order ASC". That puts tasks with a due date first, earliest due first, with
		// ties broken by col_order. An unlisted code leaves the sort string empty.
		switch (sortby) {
		case 1:
			sortOrder.append(
				"col_has_duedate DESC, " +
				"col_duedate ASC, ");
			// ↓下層へ
		case 2:
			sortOrder.append(
				"col_order ASC ");
			break;
			
		case 0:
			sortOrder.append(
				"insert_date DESC ");
			break;
			
		default:
			break;
		}
		
		ContentResolver cr = cntx.getContentResolver();
		Cursor cursor = null;
		try {
			// TASK_COLUMNS is the projection whose column positions taskFromCursor relies on.
			cursor = 
				cr.query(
					RefillsTaskContract.CONTENT_URI,
					RefillsTaskContract.TASK_COLUMNS,
					sb.toString(),
					null,
					sortOrder.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					tasks.add(ContentTaskStore.taskFromCursor(cursor));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return tasks;
	}
	
	
	/**
	 * 期限付き Task を取得する.
	 * 
	 * @param taskListId
	 * TaskList ID
	 * @param dueDate
	 * 期限日
	 * @return Task リスト
	 */
	@Override
	public final List<GoogleTask> getDueTasks(long taskListId, long dueDate) {
		// The list id and due date travel in the URI path, not in the selection. The selection
		// itself only keeps live, non-hidden tasks that have a due date, sorted earliest due
		// first.
		List<GoogleTask> tasks = new ArrayList<GoogleTask>();
		Context cntx = contextRef.get();
		if (cntx == null) {
			return tasks;
		}
		
		// taskListId and then dueDate are appended as numeric path segments, in that order.
		Uri.Builder uriBuilder = RefillsTaskContract.OVERDUE_TASKS_URI.buildUpon();
		ContentUris.appendId(uriBuilder, taskListId);
		ContentUris.appendId(uriBuilder, dueDate);
		Uri uri = uriBuilder.build();
		
		StringBuffer where = new StringBuffer();
		where.append(
			"col_delete = 0 AND ");
		where.append(
			"col_has_duedate = 1 AND ");
		where.append(
			"hidden = 0 ");
		
		StringBuffer sortOrder = new StringBuffer();
		sortOrder.append(
			"col_duedate ASC ");
		
		ContentResolver cr = cntx.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(uri, 
					RefillsTaskContract.TASK_COLUMNS, 
					where.toString(), 
					null, 
					sortOrder.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					tasks.add(ContentTaskStore.taskFromCursor(cursor));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		return tasks;		
	}
	
	
	/**
	 * 指示した TaskList を取得する.
	 * 
	 * @param taskListId
	 * TaskList ID
	 * @return TaskList
	 */
	@Override
	public final GoogleTaskList getTaskList(long taskListId) {
		// Queries one row by id. A soft-deleted or missing list gives null, and the loop keeps the
		// last row read.
		GoogleTaskList list = null;
		Context cntx = contextRef.get();
		if (cntx == null) {
			return null;
		}
		
		Uri uri = ContentUris.withAppendedId(
			RefillsTaskListContract.CONTENT_URI, taskListId);
		
		StringBuffer where = new StringBuffer();
		where.append(
			"col_delete = 0 ");
		
		ContentResolver cr = cntx.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(uri,
					RefillsTaskListContract.TASK_LIST_COLUMNS,
					where.toString(),
					null,
					null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list = ContentTaskStore.taskListFromCursor(cursor);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}
	
	
	/**
	 * 指示した Task を取得する.
	 * 
	 * @param taskId
	 * Task ID
	 * @return Task
	 */
	@Override
	public final GoogleTask getTask(long taskId) {
		// Unlike getTaskList, there is no col_delete filter, so a soft-deleted task is still
		// returned. deleteTask calls this first and stops with 0 when it returns null.
		Context cntx = contextRef.get();
		if (cntx == null) {
			return null;
		}
		
		Uri uri = 
			ContentUris.withAppendedId(RefillsTaskContract.CONTENT_URI, taskId);
		
		ContentResolver cr = cntx.getContentResolver();
		Cursor cursor = null;
		GoogleTask task = null;
		try {
			cursor = cr.query(uri,
				RefillsTaskContract.TASK_COLUMNS,
				null,
				null,
				null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					task = ContentTaskStore.taskFromCursor(cursor);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return task;
	}
	
	
	/**
	 * Task のオーダーを変更する.
	 * 
	 * @param taskList
	 * TaskList
	 * @param task
	 * 移動する Task
	 * @param baseTask
	 * 基準となる Task
	 * @return
	 * true : success, false : failed
	 */
	@Override
	public final boolean moveTask(GoogleTaskList taskList, GoogleTask task, GoogleTask baseTask) {
		// Moves task to baseTask's position within taskList. Every live task between the two
		// orders shifts one step toward the gap, then task takes the base order, all in one batch.
		// Returns false when the Context is gone, when both orders are equal, or when the batch
		// throws.
		Context cntx = contextRef.get();
		if (cntx == null) {
			return false;
		}
		
		ContentResolver cr = cntx.getContentResolver();
		ArrayList<ContentProviderOperation> operations = 
			new ArrayList<ContentProviderOperation>();
		
		String projection[] = new String[] {
			"_id",
			"col_order"
		};
		
		int modifyVal = 0;		
		
		StringBuilder where = new StringBuilder();
		where.append(
			"task_list_id = " + taskList.id + " AND ");
		where.append(
			"col_delete = 0 ");
		
		StringBuilder sortOrder = new StringBuilder();
		sortOrder.append(
			"col_order ASC ");
		
		// Equal orders return false before any query. Moving down from order 1 to 3, the range 1 <
		// col_order <= 3 picks rows 2 and 3, which become 1 and 2, and the task takes 3. Moving up
		// from order 3 to 1, 1 <= col_order < 3 picks rows 1 and 2, which become 2 and 3, and the
		// task takes 1.
		if (task.order == baseTask.order) {
			return false;
		} else if (task.order < baseTask.order) {
			where.append(" AND ");
			where.append(task.order + " < col_order");
			where.append(" AND ");
			where.append("col_order <= " + baseTask.order);
			modifyVal = -1;
		} else {
			where.append(" AND ");
			where.append("col_order < " + task.order);
			where.append(" AND ");
			where.append(baseTask.order + " <= col_order");
			modifyVal = 1;
		}
		Cursor cursor = null;
		try {
			cursor = cr.query(
					RefillsTaskContract.CONTENT_URI, 
					projection, 
					where.toString(),
					null,
					sortOrder.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					long taskId = cursor.getLong(0);
					int order = cursor.getInt(1);
					
					Uri taskUri = 
						ContentUris.withAppendedId(RefillsTaskContract.CONTENT_URI, taskId);
					ContentProviderOperation.Builder builder = 
						ContentProviderOperation.newUpdate(taskUri);
					// Shifted values come from the orders read in this query, so only task.order
					// and baseTask.order need to be current in the caller's objects.
					builder.withValue("col_order", (order + modifyVal));
					builder.withValue("update_date", System.currentTimeMillis());
					operations.add(builder.build());
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		// 移動する Task のオーダーを更新する
		Uri dstTaskUri =
			ContentUris.withAppendedId(RefillsTaskContract.CONTENT_URI, task.id);
		// The moved row's update is added after the shifts and is addressed by task.id, while its
		// new order is taken from baseTask.order.
		ContentProviderOperation.Builder builder2 = 
			ContentProviderOperation.newUpdate(dstTaskUri);
		builder2.withValue("col_order", baseTask.order);
		builder2.withValue("update_date", System.currentTimeMillis());
		operations.add(builder2.build());
		
		// オーダー更新を実行する
		boolean result = false;
		try {
			// The updates go to the provider registered under this authority. A RemoteException or
			// OperationApplicationException is printed and reported as false.
			cr.applyBatch("jp.co.gartalin.refills.provider.RefillsTaskContentProvider", operations);
			result = true;
		} catch (RemoteException e) {
			e.printStackTrace();
			result = false;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	
	/**
	 * TaskList のオーダーを変更する.
	 * 
	 * @param taskList
	 * 移動する TaskList
	 * @param baseTaskList
	 * 基準となる TaskList
	 * @return
	 * true : success, false : failed
	 */
	@Override
	public final boolean moveTaskList(GoogleTaskList taskList, GoogleTaskList baseTaskList) {
		// Uses the same shift-and-place scheme as moveTask, but the range covers every live task
		// list, since lists have no parent id to filter on.
		Context cntx = contextRef.get();
		if (cntx == null) {
			return false;
		}
		
		ContentResolver cr = cntx.getContentResolver();
		ArrayList<ContentProviderOperation> operations = 
			new ArrayList<ContentProviderOperation>();
		
		String projection[] = new String[] {
			"_id",
			"col_order"
		};
		
		int modifyVal = 0;
		
		StringBuilder where = new StringBuilder();
		where.append(
			"col_delete = 0 ");
		
		StringBuilder sortOrder = new StringBuilder();
		sortOrder.append(
			"col_order ASC ");
		
		// Equal orders return false before any query. The two range rules and shift directions
		// match moveTask.
		if (taskList.order == baseTaskList.order) {
			return false;
		} else if (taskList.order < baseTaskList.order) {
			where.append(" AND ");
			where.append(taskList.order + " < col_order");
			where.append(" AND ");
			where.append("col_order <= " + baseTaskList.order);
			modifyVal = -1;
		} else {
			where.append(" AND ");
			where.append("col_order < " + taskList.order);
			where.append(" AND ");
			where.append(baseTaskList.order + " <= col_order");
			modifyVal = 1;
		}
		Cursor cursor = null;
		try {
			cursor = cr.query(
					RefillsTaskListContract.CONTENT_URI, 
					projection, 
					where.toString(), 
					null, 
					sortOrder.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					long id = cursor.getLong(0);
					int order = cursor.getInt(1);
					
					Uri uri = 
						ContentUris.withAppendedId(
							RefillsTaskListContract.CONTENT_URI, id);
					ContentProviderOperation.Builder builder = 
						ContentProviderOperation.newUpdate(uri);
					builder.withValue("col_order", (order + modifyVal));
					builder.withValue("update_date", System.currentTimeMillis());
					operations.add(builder.build());
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		// 移動する TaskList のオーダーを更新する
		Uri dstUri = 
			ContentUris.withAppendedId(
				RefillsTaskListContract.CONTENT_URI, taskList.id);
		ContentProviderOperation.Builder builder2 = 
			ContentProviderOperation.newUpdate(dstUri);
		builder2.withValue("col_order", baseTaskList.order);
		builder2.withValue("update_date", System.currentTimeMillis());
		operations.add(builder2.build());
		
		// オーダー更新を実行する
		boolean result = false;
		try {
			cr.applyBatch("jp.co.gartalin.refills.provider.RefillsTaskContentProvider", operations);
			result = true;
		} catch (RemoteException e) {
			e.printStackTrace();
			result = false;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	
	/**
	 * 指示した Task を削除する.
	 * 
	 * @param taskId
	 * Task ID
	 * @return
	 * 成功件数
	 */
	@Override
	public final int deleteTask(long taskId) {
		// Soft-deletes by updating the row with the delete values from buildTaskValues. Returns
		// the provider's updated-row count, or 0 when the Context is gone or getTask finds
		// nothing.
		Context cntx = contextRef.get();
		if (cntx == null) {
			return 0;
		}
		
		GoogleTask task = getTask(taskId);
		if (task == null) {
			return 0;
		}
		
		// 削除フラグをセットする
		Uri uri = 
			ContentUris.withAppendedId(
				RefillsTaskContract.CONTENT_URI, task.id);
		int result = 
			cntx.getContentResolver().update(uri, 
				ContentTaskStore.buildTaskValues(
					2, task), 
				null, 
				null);
		return result;
	}
	
	
	/**
	 * 完了した Task を全て隠す.
	 * 
	 * @param taskListId
	 * TaskList ID
	 * @return
	 * 成功件数
	 */
	@Override
	public final int hideCompletedTasks(long taskListId) {
		// Collects the completed, not yet hidden tasks of the list via getTasks (showStyle 4,
		// sortby 2) and sets hidden = 1 on each in one batch. The result is the sum of the
		// per-operation counts, and 0 when nothing matched or the batch throws.
		Context cntx = contextRef.get();
		if (cntx == null) {
			return 0;
		}
		ContentResolver cr = cntx.getContentResolver();
		ArrayList<ContentProviderOperation> operations = 
			new ArrayList<ContentProviderOperation>();
			
		int count = 0;
		List<GoogleTask> tasks = 
			getTasks(
				taskListId, 
				4, 
				2);
		// Returns before building a batch when there is nothing to hide.
		if (tasks.size() == 0) {
			return 0;
		}
		for (GoogleTask task : tasks) {
			Uri taskUri = 
				ContentUris.withAppendedId(
					RefillsTaskContract.CONTENT_URI, task.id);
			ContentProviderOperation.Builder builder = 
				ContentProviderOperation.newUpdate(taskUri);
			builder.withValue("hidden", 1);
			builder.withValue("update_date", System.currentTimeMillis());
			operations.add(builder.build());
		}
		// Task の隠しフラグを更新する
		try {
			ContentProviderResult[] results = 
				cr.applyBatch(
					"jp.co.gartalin.refills.provider.RefillsTaskContentProvider", 
					operations);
			for (ContentProviderResult r : results) {
				count += r.count;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			count = 0;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}
	
	
	/**
	 * 指示した Task を保存する.
	 * 
	 * @param task
	 * Task オブジェクト
	 * @return
	 * 成功件数
	 */
	@Override
	public final int updateTask(GoogleTask task) {
		Context cntx = contextRef.get();
		if (cntx == null) {
			return 0;
		}
		
		Uri uri = 
			ContentUris.withAppendedId(
					RefillsTaskContract.CONTENT_URI, task.id);
		int count = cntx.getContentResolver().update(
			uri, 
			ContentTaskStore.buildTaskValues(
				1, task), 
			null, 
			null);
		return count;
	}
	
	
	/**
	 * 指示した TaskList を更新する.
	 * 
	 * @param taskList
	 * TaskList オブジェクト
	 * @return
	 * 成功件数
	 */
	@Override
	public final int updateTaskList(GoogleTaskList taskList) {
		Context cntx = contextRef.get();
		if (cntx == null) {
			return 0;
		}
		
		Uri uri = 
			ContentUris.withAppendedId(
				RefillsTaskListContract.CONTENT_URI, taskList.id);
		int count =
			cntx.getContentResolver().update(
				uri, 
				ContentTaskStore.buildTaskListValues(
					1, taskList), 
				null, 
				null);
		return count;
	}
	
	
	/**
	 * 指示した TaskList を削除する.
	 * 
	 * @param taskListId
	 * TaskList ID
	 * @return
	 * 成功件数
	 */
	@Override
	public final int deleteTaskList(long taskListId) {
		// Soft-deletes the list and its tasks in one batch. Returns the summed update counts,
		// which include the list row itself; any batch exception gives 0.
		Context cntx = contextRef.get();
		if (cntx == null) {
			return 0;
		}
		
		ContentResolver cr = cntx.getContentResolver();
		ArrayList<ContentProviderOperation> operations = 
			new ArrayList<ContentProviderOperation>();
		int count = 0;
		
		// 対象の TaskList に所属する Task を削除する (隠す)
		List<GoogleTask> tasks = 
			getTasks(
				taskListId, 
				0, 
				2);
		// getTasks with showStyle 0 returns only tasks with hidden = 0, so tasks that are already
		// hidden keep col_delete = 0 under the deleted list.
		for (GoogleTask task : tasks) {
			Uri taskUri = 
				ContentUris.withAppendedId(
					RefillsTaskContract.CONTENT_URI, task.id);			
			ContentProviderOperation.Builder builder = 
				ContentProviderOperation.newUpdate(taskUri);
			// These updates write only col_delete and delete_date, not the full value set that
			// buildTaskValues produces.
			builder.withValue("col_delete", 1);
			builder.withValue("delete_date", System.currentTimeMillis());
			operations.add(builder.build());
		}
		// TaskList を削除する (隠す)
		Uri listUri = 
			ContentUris.withAppendedId(
				RefillsTaskListContract.CONTENT_URI, taskListId);
		ContentProviderOperation.Builder builder = 
			ContentProviderOperation.newUpdate(listUri);
		builder.withValue("col_delete", 1);
		builder.withValue("delete_date", System.currentTimeMillis());
		operations.add(builder.build());
		try {
			ContentProviderResult[] results = 
				cr.applyBatch("jp.co.gartalin.refills.provider.RefillsTaskContentProvider", operations);
			for (ContentProviderResult r : results) {
				count += r.count;
			}			
		} catch (RemoteException e) {
			e.printStackTrace();
			count = 0;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}
	
	
	/**
	 * 未完了 Task の件数を取得する.
	 * 
	 * @return 未完了 Task 件数
	 */
	@Override
	public final int getIncompleteTaskCount() {
		// -1 counts across every list, since the overload below only filters on positive ids.
		return getIncompleteTaskCount(-1L);
	}
	
	
	/**
	 * 未完了 Task の件数を取得する.
	 * 
	 * @param taskListId
	 * TaskList ID
	 * @return 未完了 Task の件数
	 */
	@Override
	public final int getIncompleteTaskCount(long taskListId) {		
		// Counts live, not completed tasks through the cursor's row count. A taskListId of 0 or
		// below counts across all lists.
		Context cntx = contextRef.get();
		if (cntx == null) {
			return 0;
		}

		int count = 0;
		String projection[] = new String[] {
			"_id"
		};
		String where = 
			"col_completed = 0 " + " AND "
			+ "col_delete = 0 ";
		if (0 < taskListId) {
			where = where + " AND "
				+ "task_list_id = " + taskListId;
		}
		
		Cursor cursor = null;
		try {
			ContentResolver cr = cntx.getContentResolver();
			cursor = cr.query(
				RefillsTaskContract.CONTENT_URI, 
				projection, 
				where, 
				null, 
				null);
			if (cursor != null) {
				count = cursor.getCount();
			}			
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}
	
	
	/**
	 * 期限超過の未完了 Task 数を取得する.
	 * 
	 * @return 期限超過の未完了 Task 数
	 */
	@Override
	public final int getOverdueTaskCount() {
		return getOverdueTaskCount(-1L);
	}
	
	
	/**
	 * 期限超過の未完了 Task 数を取得する.
	 * 
	 * @param taskListId
	 * 期限超過の対象とする TaskList ID
	 * @return 期限超過の未完了 Task 数
	 */
	@Override
	public final int getOverdueTaskCount(long taskListId) {		
		Context cntx = contextRef.get();
		if (cntx == null) {
			return 0;
		}
		
		int count = 0;
		// The cutoff keeps today's local year, month and day but sets the time to 00:00:00 in UTC.
		// For a local day D the cutoff is D 00:00:00 UTC, and a task due at or before that
		// millisecond counts as overdue. toMillis(true) ignores any daylight-saving flag.
		Time now = new Time();
		now.setToNow();
		Time overdue = new Time(Time.TIMEZONE_UTC);
		overdue.set(0, 0, 0, now.monthDay, now.month, now.year);
		overdue.normalize(true);
		
		String projection[] = new String[] {
			"_id"
		};
		// Only live, incomplete tasks with col_has_duedate = 1 are counted, so a col_duedate
		// stored on a task without a due date is ignored.
		String where =
			"col_completed = 0 " +  " AND " +
			"col_delete = 0 " + " AND " + 
			"col_has_duedate = 1 " + " AND " +
			"col_duedate <= " + overdue.toMillis(true);
		if (0 < taskListId) {
			where = where + " AND "
				+ "task_list_id = " + taskListId;
		}
		
		Cursor cursor = null;
		try {
			ContentResolver cr = cntx.getContentResolver();
			cursor = cr.query(
				RefillsTaskContract.CONTENT_URI, 
				projection, 
				where, 
				null, 
				null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}
	
	
}
