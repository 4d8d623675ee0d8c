/*
 * Keeps tasks and task lists as rows behind a content provider, and converts between those rows
 * and GoogleTask / GoogleTaskList objects through the static build*Values and cursorTo* helpers.
 * Deletion is logical: rows get delete_flag, delete_date and update_date set instead of being
 * removed, except in clearAll, which deletes every row. Most editing methods set update_flag or
 * order_changed on the affected rows and then start GoogleTaskAsyncService once the change has
 * succeeded; moveTaskList, deleteTaskListQuietly and the *Row, insert* and removeStale* methods
 * change rows without starting the service. Changes that touch several rows go to the provider as
 * one applyBatch call, and the methods that return a count add up the row counts the batch
 * reports. Methods that reach the provider first read the Context from a weak reference, and
 * return an empty, null, zero, false or -1 result once it has been collected.
 */
package jp.co.gartalin.refills;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.format.Time;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.gartalin.refills.provider.TaskContract;
import jp.co.gartalin.refills.provider.TaskListContract;

/**
 * Implements the TaskDataSource operations by turning each call into content provider queries,
 * single-row updates or batches of ContentProviderOperation.
 */
public final class GoogleTaskStore extends TaskDataSource {
	/**
	 * Context
	 */
	WeakReference<Context> contextRef = null;

	/**
	 * コンストラクタ. 保持用にメンバ変数に Context を保存する.
	 * 
	 * @param context
	 *            Context
	 */
	public GoogleTaskStore(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	/**
	 * GoogleTask オブジェクトを ContentValues に変換する.
	 * 
	 * @param mode
	 *            処理種別 (0: 追加, 1: 更新, 2: 削除)
	 * @param googleTask
	 *            GoogleTask オブジェクト
	 * @return ContentValues オブジェクト
	 */
	private static ContentValues buildTaskValues(int mode, GoogleTask googleTask) {
		// Copies every synced field of the task, then adds the columns that depend on mode; a mode
		// other than 0, 1 or 2 leaves out _id, delete_flag and all the date columns.
		ContentValues values = new ContentValues();
		values.put("google_task_id", googleTask.googleTaskId);
		values.put("task_kind", googleTask.taskKind);
		values.put("self_link", googleTask.selfLink);
		// A null tag or note is stored as an empty string, so those columns are never written as
		// null from here.
		values.put("tag", (googleTask.tag == null) ? "" : googleTask.tag);
		values.put("title", googleTask.title);
		values.put("note", (googleTask.note == null) ? "" : googleTask.note);
		values.put("position", googleTask.position);
		values.put("task_list_id", googleTask.taskListId);
		values.put("task_order", googleTask.taskOrder);
		values.put("updated", googleTask.updated);
		values.put("complete_date", googleTask.completeDate);
		values.put("due_flag", (googleTask.dueFlag) ? 1 : 0);
		values.put("due_date", googleTask.dueDate);
		values.put("complete_flag", (googleTask.completed) ? 1 : 0);
		// A task is stored as hidden only when it is also completed: hidden=true with
		// completed=false writes 0.
		values.put("hidden", ((googleTask.hidden && googleTask.completed) ? 1 : 0));
		values.put("update_flag", (googleTask.updateFlag) ? 1 : 0);
		long now = System.currentTimeMillis();
		switch (mode) {
		// Insert: no _id is put, so the provider assigns the row ID, and the row starts undeleted
		// with insert_date and update_date both set to now.
		case 0:
			values.put("delete_flag", 0);
			values.put("insert_date", now);
			values.put("update_date", now);
			values.put("delete_date", 0);
			break;
			
		// Update: _id and delete_flag come from the object, and only update_date is refreshed;
		// insert_date and delete_date are not included.
		case 1:
			values.put("_id", googleTask.id);
			values.put("delete_flag", (googleTask.deleted) ? 1 : 0);
			values.put("update_date", now);
			break;
			
		// Logical delete: delete_flag is forced to 1 whatever the object's deleted field holds,
		// and update_date and delete_date get the same timestamp.
		case 2:
			values.put("_id", googleTask.id);
			values.put("delete_flag", 1);
			values.put("update_date", now);
			values.put("delete_date", now);
			break;
		}
		return values;
	}
	
	/**
	 * GoogleTaskList オブジェクトを ContentValues に変換する.
	 * 
	 * @param mode
	 *            処理種別 (0: 追加, 1: 更新, 2: 削除)
	 * @param googleTaskList
	 *            GoogleTaskList オブジェクト
	 * @return ContentValues オブジェクト
	 */
	private static ContentValues buildTaskListValues(int mode, GoogleTaskList googleTaskList) {
		// Builds list columns the same way buildTaskValues does for tasks; tag is put as it is,
		// without turning null into an empty string.
		ContentValues values = new ContentValues();
		values.put("google_task_list_id", googleTaskList.googleTaskListId);
		values.put("task_kind", googleTaskList.taskKind);
		values.put("self_link", googleTaskList.selfLink);
		values.put("task_list_name", googleTaskList.name);
		values.put("tag", googleTaskList.tag);
		values.put("update_flag", (googleTaskList.updateFlag) ? 1 : 0);
		values.put("task_list_order", googleTaskList.taskListOrder);
		values.put("order_changed", (googleTaskList.orderChanged) ? 1 : 0);
		values.put("delete_completed", (googleTaskList.deleteCompleted) ? 1 : 0);
		long now = System.currentTimeMillis();
		switch (mode) {
		case 0:
			values.put("delete_flag", 0);
			values.put("insert_date", now);
			values.put("update_date", now);
			values.put("delete_date", 0);
			break;
			
		case 1:
			// The boolean is put straight into ContentValues here, while the task version writes 1
			// or 0.
			values.put("delete_flag", googleTaskList.deleted);
			values.put("update_date", now);
			values.put("_id", googleTaskList.id);
			break;
			
		case 2:
			values.put("delete_flag", 1);
			values.put("update_date", now);
			values.put("delete_date", now);
			values.put("_id", googleTaskList.id);
			break;
		}
		return values;
	}

	/**
	 * Cursor オブジェクトから GoogleTaskList オブジェクトを構成する.
	 * 
	 * @param cursor
	 *            Cursor オブジェクト
	 * @return GoogleTaskList オブジェクト
	 */
	static GoogleTaskList cursorToTaskList(Cursor cursor) {
		// Reads by fixed column positions 0 to 10, not by column name, so the cursor's projection
		// must list the task list columns in exactly this positional order; flag columns become
		// true for any non-zero value.
		GoogleTaskList googleTaskList = new GoogleTaskList();
		googleTaskList.id = cursor.getLong(0);
		googleTaskList.googleTaskListId = cursor.getString(1);
		googleTaskList.name = cursor.getString(4);
		googleTaskList.taskKind = cursor.getString(2);
		googleTaskList.selfLink = cursor.getString(3);
		googleTaskList.tag = cursor.getString(5);
		googleTaskList.taskListOrder = cursor.getInt(6);
		googleTaskList.updateFlag = (cursor.getInt(9) != 0);
		googleTaskList.deleted = (cursor.getInt(10) != 0);
		googleTaskList.orderChanged = (cursor.getInt(7) != 0);
		googleTaskList.deleteCompleted = (cursor.getInt(8) != 0);
		return googleTaskList;
	}
	
	/**
	 * Cursor オブジェクトから GoogleTask オブジェクトを構成する.
	 * 
	 * @param cursor
	 *            Cursor オブジェクト
	 * @return GoogleTask オブジェクト
	 */
	static GoogleTask cursorToTask(Cursor cursor) {
		// Reads by fixed column positions 0 to 17, so every query that feeds it must use a
		// projection in that positional order; the order of the assignments below does not matter,
		// only the indices do.
		GoogleTask googleTask = new GoogleTask();
		googleTask.id = cursor.getLong(0);
		googleTask.googleTaskId = cursor.getString(1);
		googleTask.dueFlag = (cursor.getInt(12) != 0);
		googleTask.taskKind = cursor.getString(2);
		googleTask.selfLink = cursor.getString(3);
		googleTask.tag = cursor.getString(4);
		googleTask.title = cursor.getString(5);
		googleTask.note = cursor.getString(6);
		googleTask.position = cursor.getString(7);
		googleTask.taskListId = cursor.getLong(8);
		googleTask.taskOrder = cursor.getInt(9);
		googleTask.updated = cursor.getString(10);
		googleTask.completeDate = cursor.getString(11);
		googleTask.dueDate = cursor.getLong(13);
		googleTask.hidden = (cursor.getInt(14) != 0);
		googleTask.completed = (cursor.getInt(15) != 0);
		googleTask.deleted = (cursor.getInt(17) != 0);
		googleTask.updateFlag = (cursor.getInt(16) != 0);
		return googleTask;
	}
	
	/**
	 * GoogleTaskAsyncService に同期を依頼する.
	 * 
	 * @param forceReload
	 *            true なら同期終了後に強制的に再読み込みさせる
	 */
	private void startSync(Boolean forceReload) {
		Context context;
		// If the Context has been collected, no service is started and the caller gets no sign of
		// it.
		if ((context = contextRef.get()) == null) {
			return;
		}
		Intent svcIntent = new Intent(context, GoogleTaskAsyncService.class);
	    // The mode and count values are passed on to GoogleTaskAsyncService unchanged; what they
	    // select is decided by that service.
	    svcIntent.putExtra("GOOGLE_TASK_SYNC_MODE_INTENT_KEY", 5);
	    svcIntent.putExtra("GOOGLE_TASK_SYNC_COUNT_INTENT_KEY", 1);
	    
	    // The force-reload extra is added only when true, so the service sees either true or no
	    // extra at all.
	    if (forceReload) {
	    	svcIntent.putExtra("GOOGLE_TASK_SYNC_FINISHED_FORCE_RELOAD_KEY", true);
	    }

	    context.startService(svcIntent);
	}

	/**
	 * ID が一致する GoogleTaskList を削除する（論理削除）.
	 * @param taskListId
	 *            task_lists テーブルの ID
	 * @return 更新したレコード数
	 */
	private int removeTaskListLocal(long taskListId) {
		// Marks the list and its visible, undeleted tasks as deleted in one batch and returns the
		// total rows changed; it returns 0 when the Context is gone or the list cannot be read.
		int count = 0;
		Context context = contextRef.get();
		if (context == null) {
			return count;
		}
		
		// Checks that the list row exists before building the batch, so an unknown ID changes
		// nothing.
		GoogleTaskList googleTaskList = getTaskList(taskListId);
		if (googleTaskList == null) {
			return count;			
		}
		
		ContentResolver cr = context.getContentResolver();
		ArrayList<ContentProviderOperation> batchOp
						= new ArrayList<ContentProviderOperation>();
		// Only tasks with hidden = 0 and delete_flag = 0 are selected, so hidden (cleared
		// completed) tasks keep their current delete_flag.
		StringBuilder where = new StringBuilder();
		where.append("task_list_id = ? ");
		where.append(" AND delete_flag = ? ");
		where.append(" AND hidden = ? ");
		String[] whereArgs = new String[] {
				String.valueOf(taskListId),
				"0", "0" };
		Uri uri = TaskContract.CONTENT_URI;
		ContentProviderOperation.Builder builder
				= ContentProviderOperation.newUpdate(uri);
		builder.withSelection(where.toString(), whereArgs);
		builder.withValue("delete_flag", 1);
		// update_flag is cleared on both the tasks and the list here, while deleteTaskListAndTasks
		// sets it to 1 for the same change.
		builder.withValue("update_flag", 0);
		builder.withValue("update_date", System.currentTimeMillis());
		builder.withValue("delete_date", System.currentTimeMillis());
		batchOp.add(builder.build());
		
		Uri taskListUri = ContentUris.withAppendedId(
									TaskListContract.CONTENT_URI, taskListId);
		ContentProviderOperation.Builder builder2
							= ContentProviderOperation.newUpdate(taskListUri);
		builder2.withValue("delete_flag", 1);
		builder2.withValue("update_flag", 0);
		builder2.withValue("update_date", System.currentTimeMillis());
		builder2.withValue("delete_date", System.currentTimeMillis());
		batchOp.add(builder2.build());
		
		try {
			// The count adds up both operations: a list with 3 visible tasks gives 3 + 1 = 4. If
			// the batch throws, the stack trace is printed and 0 is returned.
			ContentProviderResult[] results
					= cr.applyBatch("jp.co.gartalin.refills.provider.GoogleTaskContentProvider", batchOp);
			for (ContentProviderResult result : results) {
				count += result.count.intValue();
			}
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * タスクリスト内で先頭より前になる並び順を取得する.
	 * 
	 * @param taskListId
	 *            タスクリストID
	 * @return 最小の並び順 - 1（タスクが無ければ 0）
	 */
	private int getFirstTaskOrder(long taskListId) {
		// Returns one below the smallest task_order in the list, so a task given this value sorts
		// ahead of all others; it returns 0 when the list has no rows.
		int firstOrder = 0;
		Context context = contextRef.get();
		if (context == null) {
			return firstOrder;
		}
		
		String projection[] = { "task_order" };
		StringBuilder where = new StringBuilder();
		where.append("task_list_id = " +taskListId);
		StringBuilder sortBy = new StringBuilder();
		sortBy.append("task_order ASC ");
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(TaskContract.CONTENT_URI,
								 projection,
								 where.toString(), null,
								 sortBy.toString());
		if (cursor != null) {
			// The ascending sort puts the smallest order first: orders 2, 5, 9 give 2 - 1 = 1, and
			// orders -3, 0 give -4.
			if (cursor.moveToFirst()) {
				firstOrder = cursor.getInt(0) -1;
			}
			cursor.close();
		}
		return firstOrder;
	}
	
	/**
	 * タスクリスト配下にあるGoogle Tasksのタスクで作成元となるGoogle Tasks には存在しないタスクを削除（論理削除）する（同期用）.
	 * 
	 * @param taskListId
	 *            タスクリストID
	 * @param googleTaskIdList
	 *            削除対象以外のGoogleタスクIDリスト
	 * @return 削除したタスク数
	 */
	public final int removeStaleTasks(long taskListId, List<String> googleTaskIdList) {
		// Marks as deleted every task in the list that is neither deleted nor flagged by
		// update_flag and whose google_task_id is missing from googleTaskIdList, then returns the
		// number of rows changed.
		int count = 0;
		Context context = contextRef.get();
		if (context == null) {
			return count;
		}
		
		ContentResolver cr = context.getContentResolver();		
		ArrayList<ContentProviderOperation> batchOp
						= new ArrayList<ContentProviderOperation>();
		String projection[] = { "_id", "google_task_id" };
		// Rows with update_flag = 1 are never selected, so local changes that have not been synced
		// yet survive even when their Google ID is absent from the list.
		StringBuilder where = new StringBuilder();
		where.append("task_list_id = ? ");
		where.append(" AND update_flag = ? ");
		where.append(" AND delete_flag = ? ");
		String[] whereArgs = new String[] {
				String.valueOf(taskListId),
				"0", "0" };
		Cursor cursor = cr.query(TaskContract.CONTENT_URI,
								 projection,
								 where.toString(), whereArgs, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long rowId = cursor.getLong(0);
				String googleTaskId = cursor.getString(1);
				// For example, with googleTaskIdList {"a", "b"} and rows holding "a", "b" and "c",
				// only the row with "c" gets an update operation.
				if (!(googleTaskIdList.contains(googleTaskId))) {
					Uri uri = ContentUris.withAppendedId(TaskContract.CONTENT_URI, rowId);
					ContentProviderOperation.Builder builder
									= ContentProviderOperation.newUpdate(uri);
					builder.withValue("delete_flag", 1);
					builder.withValue("update_date", System.currentTimeMillis());
					builder.withValue("delete_date", System.currentTimeMillis());
					batchOp.add(builder.build());
				}
			}
			cursor.close();
		}
		
		try {
			// When nothing is stale the batch is empty, no row changes and the count stays 0.
			ContentProviderResult[] results
					= cr.applyBatch("jp.co.gartalin.refills.provider.GoogleTaskContentProvider", batchOp);
			for (ContentProviderResult result : results) {
				count += result.count.intValue();
			}
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Google Tasks 側に存在しないタスクリストを、配下のタスクと共に論理削除する（同期用）.
	 * 
	 * @param googleTaskListIdList
	 *            削除対象以外のGoogleタスクリストIDリスト
	 * @return 更新したレコード数
	 */
	public final int removeStaleTaskLists(List<String> googleTaskListIdList) {
		// Finds undeleted lists without update_flag whose google_task_list_id is not in
		// googleTaskListIdList, and logically deletes each one together with its visible tasks.
		int count = 0;
		Context context = contextRef.get();
		if (context == null) {
			return count;
		}
		
		String[] projection = { "_id", "google_task_list_id" };
		StringBuilder where = new StringBuilder();
		where.append("update_flag = ? ");
		where.append(" AND delete_flag = ? ");
		String[] whereArgs = new String[] { "0", "0" };
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(TaskListContract.CONTENT_URI,
								 projection,
								 where.toString(), whereArgs,
								 null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long rowId = cursor.getLong(0);
				String googleTaskListId = cursor.getString(1);
				if (!(googleTaskListIdList.contains(googleTaskListId))) {
					// Each stale list is removed in its own batch while this cursor is still open,
					// and the result includes task rows as well as the list row, so one stale list
					// with 2 tasks adds 3.
					int removed = removeTaskListLocal(rowId);
					if (removed > 0) {
						count += removed;
					}
				}
			}
			cursor.close();
		}
		return count;
	}
	
	@Override
	public final long addTask(GoogleTask googleTask) {
		Context context = contextRef.get();
		if (context == null) {
			return -1;			
		}

		// The new task is flagged for sync and given an order before the current first task, so it
		// appears at the top of an ascending task_order list.
		googleTask.updateFlag = true;
		googleTask.taskOrder = getFirstTaskOrder(googleTask.taskListId);
		long insertedId = insertTask(googleTask);
		// Sync with force reload starts only after a row was inserted; a missing parent list or a
		// failed insert returns -1 and starts nothing.
		if (insertedId > 0) {
			startSync(true);
		}
		
		return insertedId;
	}

	@Override
	public final long addTaskList(GoogleTaskList googleTaskList) {
		Context context = contextRef.get();
		if (context == null) {
			return -1;			
		}

		// insertTaskList chooses the order after the last list; here only the sync flag is set,
		// and the sync that follows does not force a reload.
		googleTaskList.updateFlag = true;
		long insertedId = insertTaskList(googleTaskList);
		if (insertedId > 0) {
			startSync(false);
		}
		
		return insertedId;
	}
		
	@Override
	public final List<GoogleTaskList> getTaskLists() {
		List<GoogleTaskList> googleTaskList = new ArrayList<GoogleTaskList>();
		Context context = contextRef.get();
		if (context == null) {
			return googleTaskList;
		}
		
		// Only undeleted lists are returned, in ascending task_list_order; the result is empty,
		// never null, when the Context is gone or the query yields no cursor.
		StringBuffer where = new StringBuffer();
		where.append("delete_flag = 0 ");
		StringBuffer sortBy = new StringBuffer();
		sortBy.append("task_list_order ASC ");

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(TaskListContract.CONTENT_URI,
        		TaskListContract.PROJECTION,
		        where.toString(), null,
		        sortBy.toString());
        if (cursor != null) {
        	while (cursor.moveToNext()) {
        		googleTaskList.add(cursorToTaskList(cursor));
        	}
        	cursor.close();
        }
        
		return googleTaskList;
	}
	
	@Override
	public final List<GoogleTask> getTasks(long taskListId, int filter, int sort) {
		List<GoogleTask> googleTasks = new ArrayList<GoogleTask>();
		Context context = contextRef.get();
		if (context == null) {
			return googleTasks;
		}
		
		// taskListId is joined directly into the selection text, and delete_flag = 0 always
		// applies.
		StringBuilder where = new StringBuilder();
		where.append("task_list_id = " +taskListId);
		where.append(" AND delete_flag = 0 ");

		// filter 0 hides hidden rows, 1 keeps completed rows, 2 keeps incomplete rows, 4 keeps
		// completed rows that are not hidden; 3 and any other value add no condition.
		switch (filter) {
		case 0:
			where.append(" AND hidden = 0 "); // 非表示でない
			break;
		case 1:
			where.append(" AND complete_flag = 1 "); // 完了済み
			break;
		case 2:
			where.append(" AND complete_flag = 0 "); // 未完了
			break;
		case 4:
			where.append(" AND complete_flag = 1 "); // 完了済み
			where.append(" AND hidden = 0 "); // 非表示でない
			break;
		default:
			break;
		}
		StringBuilder sortBy = new StringBuilder();
		// sort 1 puts tasks with a due date first, then earliest due date, then task_order; 0 and
		// 2 sort by task_order ascending, 3 descending, and any other value passes an empty sort
		// string, leaving the order to the provider.
		switch (sort) {
		case 1:
			sortBy.append("due_flag DESC, ");
			sortBy.append("due_date ASC, ");
			sortBy.append("task_order ASC ");
			break;
		case 0:
		case 2:
			sortBy.append("task_order ASC ");
			break;
		case 3:
			sortBy.append("task_order DESC ");
			break;
		default:
			break;
		}

		ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(TaskContract.CONTENT_URI,
        										 TaskContract.PROJECTION,
								                 where.toString(), null,
								                 sortBy.toString());

        if (cursor != null) {
        	while (cursor.moveToNext()) {
        		googleTasks.add(cursorToTask(cursor));
        	}
        	cursor.close();
        }
        
		return googleTasks;
	}
	
	@Override
	public final List<GoogleTask> getDueTasks(long taskListId, long rangeType) {
		List<GoogleTask> googleTasks = new ArrayList<GoogleTask>();
		Context context = contextRef.get();
		if (context == null) {
			return googleTasks;
		}

	    // taskListId and rangeType are appended as two path segments of DUE_CONTENT_URI; how that
	    // provider URI uses them is up to the provider.
	    Uri uri = TaskContract.DUE_CONTENT_URI;
	    Uri.Builder builder = uri.buildUpon();
	    ContentUris.appendId(builder, taskListId);
	    ContentUris.appendId(builder, rangeType);
	    uri = builder.build();

		StringBuilder where = new StringBuilder();
		where.append("delete_flag = ? ");
		where.append(" AND due_flag = ? ");
		where.append(" AND hidden = ? ");
		StringBuilder sortBy = new StringBuilder();
		sortBy.append("due_date ASC ");
		// Matches the three placeholders in order: delete_flag = 0, due_flag = 1, hidden = 0.
		String[] whereArgs = new String[] { "0", "1", "0" };
		
		ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri,
								 TaskContract.PROJECTION,
                                 where.toString(), whereArgs,
                                 sortBy.toString());
        if (cursor != null) {
        	while (cursor.moveToNext()) {
        		googleTasks.add(cursorToTask(cursor));
        	}
        	cursor.close();
        }

        return googleTasks;
	}
	
	@Override
	public final GoogleTask getTask(long taskId) {
        GoogleTask googleTask = null;
		Context context = contextRef.get();
		if (context == null) {
			return googleTask;
		}

		// Queries by row ID with no selection, so a logically deleted row is returned just like
		// any other row the provider gives back.
		Uri uri = ContentUris.withAppendedId(TaskContract.CONTENT_URI, taskId);
		ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri,
								 TaskContract.PROJECTION,
                                 null, null, null);
        if (cursor != null) {
        	// If the cursor held several rows, the last one would win; with none, null is
        	// returned.
        	while (cursor.moveToNext()) {
        		googleTask = cursorToTask(cursor);
        	}
        	cursor.close();
        }
        
		return googleTask;
	}

	/**
	 * 指定した Google タスク ID の Task を取得する.
	 *
	 * @param taskListId
	 * @param googleTaskId
	 * @return GoogleTask object, or null
	 */
	public final GoogleTask findTaskByGoogleId(long taskListId, String googleTaskId) {
        GoogleTask googleTask = null;
		Context context = contextRef.get();
		if (context == null) {
			return googleTask;
		}
		
		StringBuilder where = new StringBuilder();
		where.append("google_task_id = ? ");
		where.append(" AND task_list_id = ? ");
		where.append(" AND delete_flag = ? ");
        // Matches by Google ID inside one local list, skipping deleted rows; a null googleTaskId
        // would be bound as a selection argument as it is.
        String[] whereArgs = new String[] { googleTaskId, String.valueOf(taskListId), "0" };
        Cursor cursor = context.getContentResolver().query(TaskContract.CONTENT_URI,
        											TaskContract.PROJECTION,
							                        where.toString(), whereArgs,
							                        null);
        if (cursor != null) {
        	// With duplicate Google IDs in the list, the last row the cursor returns is the one
        	// kept.
        	while (cursor.moveToNext()) {
        		googleTask = cursorToTask(cursor);
        	}
        	cursor.close();
        }
        
		return googleTask;
	}
	
	public final GoogleTaskList findTaskListByGoogleId(String googleTaskListId) {
        GoogleTaskList googleTaskList = null;
		Context context = contextRef.get();
		if (context == null) {
			return googleTaskList;
		}
		
		StringBuilder where = new StringBuilder();
		where.append("google_task_list_id = ? ");
		where.append(" AND delete_flag = ? ");
        // Searches every list, not only one, and skips deleted rows; the last matching row wins.
        String[] whereArgs = new String[] { googleTaskListId, "0" };
        Cursor cursor = context.getContentResolver().query(TaskListContract.CONTENT_URI,
        											TaskListContract.PROJECTION,
							                        where.toString(), whereArgs,
							                        null);
        if (cursor != null) {
        	while (cursor.moveToNext()) {
        		googleTaskList = cursorToTaskList(cursor);
        	}
        	cursor.close();
        }
        
		return googleTaskList;
	}

	/**
     * Move a task to a new position (task order) within the same list.
     * 
     * @param list
     *            task list
     * @param task
     *            the task to move
     * @param target
     *            the new position for the task
     * @return <b>true</b> on successful move
     */
	@Override
	public final boolean moveTask(GoogleTaskList list, GoogleTask task, GoogleTask target) {
		// Moves task to target's task_order by shifting every undeleted task strictly between them
		// by one step, then writes the new order and marks the list's order as changed, all in one
		// batch.
		Context context = contextRef.get();
		if (context == null) {
			return false;			
		}

		ContentResolver cr = context.getContentResolver();
		ArrayList<ContentProviderOperation> batchOp
						= new ArrayList<ContentProviderOperation>();
		int direction = 0;
		String[] projection = { "_id", "task_order" };
		StringBuilder where = new StringBuilder();
		where.append("task_list_id = " +list.id);
		where.append(" AND ");
		where.append("delete_flag = 0 ");
		StringBuilder sortBy = new StringBuilder();
		sortBy.append("task_order ASC ");
		String[] whereArgs = null;
	   
		// Equal orders mean nothing to move, so false is returned before any query runs or any
		// sync starts.
		if (task.taskOrder == target.taskOrder) {
			return false;
		}
		else if (task.taskOrder < target.taskOrder) {
			where.append(" AND ");
			where.append(task.taskOrder +" < task_order");
			where.append(" AND ");
			where.append("task_order <= " +target.taskOrder);
			// Moving down, from order 2 to order 5, selects orders 3, 4 and 5 and shifts them to
			// 2, 3 and 4; the moved task itself is left out by the strict lower bound.
			direction = -1;
		} else { // task.taskOrder > target.taskOrder
			where.append(" AND ");
			where.append("task_order < " +task.taskOrder);
			where.append(" AND ");
			where.append(target.taskOrder +" <= task_order");
			// Moving up, from order 5 to order 2, selects orders 2, 3 and 4 and shifts them to 3,
			// 4 and 5, which leaves order 2 free.
			direction = 1;
		}
		
		Cursor cursor = cr.query(TaskContract.CONTENT_URI,
        		 projection,
                 where.toString(), whereArgs,
                 sortBy.toString());
		if (cursor != null) {
        	while (cursor.moveToNext()) {
        		long rowId = cursor.getLong(0);
        		int taskOrder = cursor.getInt(1);
        		Uri uri = ContentUris.withAppendedId(TaskContract.CONTENT_URI, rowId);
        		ContentProviderOperation.Builder builder
        					= ContentProviderOperation.newUpdate(uri);
        		// Each row gets its own update by ID, so the shift relies on the orders that were
        		// read through the cursor.
        		builder.withValue("task_order", taskOrder +direction);
        		builder.withValue("update_date", System.currentTimeMillis());
        		batchOp.add(builder.build());
        	}
        	cursor.close();
		}
		
		Uri uri = ContentUris.withAppendedId(TaskContract.CONTENT_URI, task.id);
		ContentProviderOperation.Builder builder
				= ContentProviderOperation.newUpdate(uri);
		// The moved task takes the target's old order, which the shifted rows have just left.
		builder.withValue("task_order", target.taskOrder);
		builder.withValue("update_date", System.currentTimeMillis());
		batchOp.add(builder.build());

		Uri listUri = ContentUris.withAppendedId(TaskListContract.CONTENT_URI, list.id);
		ContentProviderOperation.Builder listBuilder = ContentProviderOperation.newUpdate(listUri);
		// order_changed is set on the list row only; the moved tasks do not get update_flag here.
		listBuilder.withValue("order_changed", 1);
		listBuilder.withValue("update_date", System.currentTimeMillis());
		batchOp.add(listBuilder.build());
		
		boolean moveResult = false;
		try {
			// Success means the batch ran without throwing; the per-operation counts are not
			// checked.
			cr.applyBatch("jp.co.gartalin.refills.provider.GoogleTaskContentProvider", batchOp);
			moveResult = true;
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		
		if (moveResult) {
			// After a successful move the service is started with its own mode value and no
			// force-reload extra.
			Context ctext = contextRef.get();
			if (ctext != null) {
				Intent svcIntent = new Intent(ctext, GoogleTaskAsyncService.class);
				svcIntent.putExtra("GOOGLE_TASK_SYNC_MODE_INTENT_KEY", 21);
				svcIntent.putExtra("GOOGLE_TASK_SYNC_COUNT_INTENT_KEY", 1);
				ctext.startService(svcIntent);
			}
		}
		return moveResult;
	}
	
	@Override
	public final boolean moveTaskList(GoogleTaskList list, GoogleTaskList target) {
		boolean moveResult = false;
		Context context = contextRef.get();
		if (context == null) {
			return moveResult;
		}
		
		ContentResolver cr = context.getContentResolver();
		ArrayList<ContentProviderOperation> batchOp
						= new ArrayList<ContentProviderOperation>();
		int direction = 0;
		String projection[] = { "_id", "task_list_order" };
		StringBuilder where = new StringBuilder();
		where.append("delete_flag = 0 ");
		StringBuilder sortBy = new StringBuilder();
		sortBy.append("task_list_order ASC ");
		String[] whereArgs = null;
		// Uses the same shift-by-one scheme as moveTask, over all undeleted lists: moving order 1
		// to order 3 turns orders 2 and 3 into 1 and 2, and the list takes 3.
		if (list.taskListOrder == target.taskListOrder) {
			return false;
		}
		else if (list.taskListOrder < target.taskListOrder) {
			where.append(" AND ");
			where.append(list.taskListOrder  +" < task_list_order");
			where.append(" AND ");
			where.append("task_list_order <= " + target.taskListOrder);
			direction = -1;
		} else { // list.taskListOrder > target.taskListOrder
			where.append(" AND ");
			where.append("task_list_order < " + list.taskListOrder);
			where.append(" AND ");
			where.append(target.taskListOrder + " <= task_list_order");
			direction = 1;
		}

		Cursor cursor = cr.query(TaskListContract.CONTENT_URI,
        		 projection,
                 where.toString(), whereArgs,
                 sortBy.toString());
		if (cursor != null) {
        	while (cursor.moveToNext()) {
        		long rowId = cursor.getLong(0);
        		int listOrder = cursor.getInt(1);
        		Uri uri = ContentUris.withAppendedId(TaskListContract.CONTENT_URI, rowId);
        		ContentProviderOperation.Builder builder
        					= ContentProviderOperation.newUpdate(uri);
        		builder.withValue("task_list_order", listOrder +direction);
        		builder.withValue("update_date", System.currentTimeMillis());
        		batchOp.add(builder.build());
        	}
        	cursor.close();
		}

		Uri uri = ContentUris.withAppendedId(TaskListContract.CONTENT_URI, list.id);
		ContentProviderOperation.Builder builder
				= ContentProviderOperation.newUpdate(uri);
		builder.withValue("task_list_order", target.taskListOrder);
		builder.withValue("update_date", System.currentTimeMillis());
		batchOp.add(builder.build());

		// No order_changed flag is written and no sync is started here, unlike moveTask.
		try {
			cr.applyBatch("jp.co.gartalin.refills.provider.GoogleTaskContentProvider", batchOp);
			moveResult = true;
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return moveResult;
	}

	/**
	 * すべてのデータを削除する.
	 */
	public final int clearAll() {
		// Physically deletes every row from both tables in one batch and returns the total rows
		// removed; unlike the other deletions this sets no flags and keeps no rows.
		int count = 0;
		Context context = contextRef.get();
		if (context == null) {
			return count;			
		}
		
		ContentResolver cr = context.getContentResolver();
		ArrayList<ContentProviderOperation> batchOp
						= new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder1
					= ContentProviderOperation.newDelete(TaskListContract.CONTENT_URI);
		batchOp.add(builder1.build());
		ContentProviderOperation.Builder builder2
					= ContentProviderOperation.newDelete(TaskContract.CONTENT_URI);
		batchOp.add(builder2.build());
		
		try {
			ContentProviderResult[] results
					= cr.applyBatch("jp.co.gartalin.refills.provider.GoogleTaskContentProvider", batchOp);
			for (ContentProviderResult result : results) {
				count += result.count.intValue();
			}
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public final int deleteTask(long taskId) {
		Context context = contextRef.get();
		if (context == null) {
			return 0;
		}
		
		// The task must be readable by ID and its list must exist, or 0 is returned and no sync
		// starts.
		GoogleTask googleTask = getTask(taskId);
		if (googleTask == null) {
			return 0;			
		}

		// Setting the flag before buildTaskValues makes the delete write update_flag = 1, so the
		// deletion is picked up by sync.
		googleTask.updateFlag = true;
		
    	int count = 0;	
	    Context ctext = contextRef.get();
	    if (ctext != null) {
	    	if (getTaskList(googleTask.taskListId) != null) {
	    		Uri uri = ContentUris.withAppendedId(TaskContract.CONTENT_URI, googleTask.id);
	    		// Mode 2 writes delete_flag = 1 and both timestamps, so the row stays in the table
	    		// as a logical delete.
	    		ContentValues values = buildTaskValues(2, googleTask);
	    		count = ctext.getContentResolver().update(uri, values, null, null);
	    	}
	    }	
		if (count > 0) {
			startSync(false);			
		}
		
        return count;
	}
	
	/**
	 * insert a task into the database
	 * 
	 * @param googleTask
	 *            the task to add
	 * @return inserted row ID, or -1
	 */
	public final long insertTask(GoogleTask googleTask) {
		Context context = contextRef.get();
		if (context == null) {
			return -1;
		}
		long rowId = -1L;

		// A task whose taskListId does not match a readable list is not inserted, and -1 is
		// returned.
		if (getTaskList(googleTask.taskListId) == null) {
			return rowId;
		}
		
		Uri uri = context.getContentResolver().
								insert(TaskContract.CONTENT_URI,
									   buildTaskValues(0, googleTask));
		
		if (uri != null) {
			// The new row ID is parsed from the last path segment of the URI the provider returns.
			rowId = ContentUris.parseId(uri);
		}

		return rowId;
	}

	/**
	 * insert a task list into the database, placed after the last task list
	 * 
	 * @param googleTaskList
	 *            the task list to add
	 * @return inserted row ID, or -1
	 */
	public final long insertTaskList(GoogleTaskList googleTaskList) {
		long rowId = -1L;
		Context context = contextRef.get();
		if (context == null) {
			return rowId;
		}
		
		// Deleted lists are included in this query, so the new list is placed after every existing
		// row, not only the visible ones.
		Context ctext = contextRef.get();
		int pos = 0;
		if (ctext != null) {
			String[] projection = { "task_list_order" };
			StringBuilder sortBy = new StringBuilder();
			sortBy.append("task_list_order ASC ");
			Cursor cursor = ctext.getContentResolver().query(TaskListContract.CONTENT_URI,
									 projection,
									 null, null,
									 sortBy.toString());
			if (cursor != null) {
				if (cursor.moveToLast()) {
					// moveToLast on an ascending sort reads the largest order: orders 0, 1, 4 give
					// 5; an empty table leaves 0.
					pos = cursor.getInt(0) + 1;
				}
				cursor.close();
			}
		}
		googleTaskList.taskListOrder = pos;
		Uri uri = context.getContentResolver().
				insert(TaskListContract.CONTENT_URI, buildTaskListValues(0, googleTaskList));
		
		if (uri != null) {
			rowId = ContentUris.parseId(uri);
		}
		
		return rowId;
	}

	@Override
	public final int clearCompletedTasks(long taskListId) {
		Context context = contextRef.get();
		if (context == null) {
			return 0;
		}
		
		int count = 0;
		// An unreadable list returns 0 before any batch is built.
		GoogleTaskList taskList = getTaskList(taskListId);
		if (taskList == null) {
			return count;
		}
		
		ContentResolver cr = context.getContentResolver();
		ArrayList<ContentProviderOperation> batchOp
						= new ArrayList<ContentProviderOperation>();
		// Selects completed, visible, undeleted tasks in the list; they are hidden rather than
		// deleted, so they stay in the table.
		StringBuilder where = new StringBuilder();
		where.append("task_list_id = ? ");
		where.append(" AND delete_flag = ? ");
		where.append(" AND complete_flag = ? ");
		where.append(" AND hidden = ? ");
		String[] whereArgs = new String[] {
								String.valueOf(taskListId),
		                        "0", "1", "0" };
		Uri uri = TaskContract.CONTENT_URI;
		ContentProviderOperation.Builder builder
							= ContentProviderOperation.newUpdate(uri);
		builder.withSelection(where.toString(), whereArgs);
		builder.withValue("hidden", 1);
		builder.withValue("update_date", System.currentTimeMillis());
		batchOp.add(builder.build());
		
		Uri taskListUri = ContentUris.withAppendedId(
									TaskListContract.CONTENT_URI, taskList.id);
		ContentProviderOperation.Builder builder2
							= ContentProviderOperation.newUpdate(taskListUri);
		// delete_completed on the list row records that completed tasks were cleared.
		builder2.withValue("delete_completed", 1);
		builder2.withValue("update_date", System.currentTimeMillis());
		batchOp.add(builder2.build());
		
		try {
			// The list update is counted too: 2 completed tasks give 3, and a list with none still
			// gives 1.
			ContentProviderResult[] results
					= cr.applyBatch("jp.co.gartalin.refills.provider.GoogleTaskContentProvider", batchOp);
			for (ContentProviderResult result : results) {
				count += result.count.intValue();
			}
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		
		// The service is started with -1 for both the mode and the count extras whenever any row
		// changed.
		if (count > 0) {
			Context ctext = contextRef.get();
			if (ctext != null) {
				Intent svcIntent = new Intent(ctext, GoogleTaskAsyncService.class);
				svcIntent.putExtra("GOOGLE_TASK_SYNC_MODE_INTENT_KEY", -1);
				svcIntent.putExtra("GOOGLE_TASK_SYNC_COUNT_INTENT_KEY", -1);
				ctext.startService(svcIntent);
			}
		}
		return count;
	}
	
	/**
	 * タスクを更新する. タスクリストが変わった場合は元のタスクを論理削除し、
	 * 移動先のタスクリストの先頭に新しいタスクとして追加する.
	 * 
	 * @param googleTask
	 *            GoogleTask
	 * @return 更新・追加したレコード数
	 */
	@Override
	public final int updateTask(GoogleTask googleTask) {
		Context context = contextRef.get();
		if (context == null) {
			return 0;
		}
		
		// The target list must exist and the stored task must be readable; either failure returns
		// 0 without touching any rows.
		if (getTaskList(googleTask.taskListId) == null) {
			return 0;
		}
		
		GoogleTask current = getTask(googleTask.id);
		if (current == null) {
			return 0;
		}
		
		ContentResolver cr = context.getContentResolver();
		ArrayList<ContentProviderOperation> batchOp
						= new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder;
		ContentValues values;
		// A change of list is stored as a logical delete of the old row plus a fresh insert into
		// the new list, both in the same batch.
		if (current.taskListId != googleTask.taskListId) {
			Uri oldUri = ContentUris.withAppendedId(TaskContract.CONTENT_URI, current.id);
			ContentProviderOperation.Builder deleteBuilder
						= ContentProviderOperation.newUpdate(oldUri);
			// The old row keeps update_flag = 1 so its deletion is also picked up by sync.
			deleteBuilder.withValue("update_flag", 1);
			deleteBuilder.withValue("delete_flag", 1);
			deleteBuilder.withValue("delete_date", System.currentTimeMillis());
			batchOp.add(deleteBuilder.build());
			
			googleTask.updateFlag = true;
			// The Google ID is cleared so the inserted row carries none, and the task is placed
			// before the first task of its new list.
			googleTask.googleTaskId = null;
			googleTask.taskOrder = getFirstTaskOrder(googleTask.taskListId);
			builder = ContentProviderOperation.newInsert(TaskContract.CONTENT_URI);
			values = buildTaskValues(0, googleTask);
		} else {
			googleTask.updateFlag = true;
			builder = ContentProviderOperation.newUpdate(
					ContentUris.withAppendedId(TaskContract.CONTENT_URI, googleTask.id));
			// Same list: an in-place update by ID with the sync flag set; delete_flag follows the
			// object's deleted field.
			values = buildTaskValues(1, googleTask);
		}
		builder.withValues(values);
		batchOp.add(builder.build());
		
		int count = 0;
		try {
			ContentProviderResult[] results
					= cr.applyBatch("jp.co.gartalin.refills.provider.GoogleTaskContentProvider", batchOp);
			// Update results carry a count and the insert result carries a URI, so a move between
			// lists counts 1 + 1 = 2.
			for (ContentProviderResult result : results) {
				if (result.count != null) {
					count += result.count.intValue();
				}
				if (result.uri != null) {
					count++;
					// 追加した場合は新しい行 ID を反映する
					if (ContentUris.parseId(result.uri) != -1L) {
						// After an insert the object's id is switched to the new row, so the
						// caller holds the row that is now live.
						googleTask.id = ContentUris.parseId(result.uri);
					}
				}
			}
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		
		if (count > 0) {
			startSync(false);
		}
		return count;
	}
	
	/**
	 * タスクリストを更新する.
	 * 
	 * @param googleTaskList
	 *            GoogleTaskList
	 * @return 更新したレコード数
	 */
	@Override
	public final int updateTaskList(GoogleTaskList googleTaskList) {
		Context context = contextRef.get();
		if (context == null) {
			return 0;
		}
		
		// Marks the list for sync before writing; the write itself goes through updateTaskListRow,
		// and sync starts only if a row changed.
		googleTaskList.updateFlag = true;
		int count = updateTaskListRow(googleTaskList);
		if (count > 0) {
			startSync(false);
		}
		return count;
	}
	
	/**
	 * Update a task in the task database.
	 * 
	 * @param googleTask
	 *            - GoogleTask
	 * @return <b>1</b> if a row was updated
	 */
	public final int updateTaskRow(GoogleTask googleTask) {
		Context context = contextRef.get();
		int count = 0;
		if (context == null) {
			return count;
		}
		
		// Writes the object as it is with mode 1, without touching updateFlag and without starting
		// a sync; it returns 0 when the list cannot be read.
		if (getTaskList(googleTask.taskListId) == null) {
			return count;
		}
		
    	Uri uri = ContentUris.withAppendedId(TaskContract.CONTENT_URI, googleTask.id);
    	ContentValues values = buildTaskValues(1, googleTask);
		count = context.getContentResolver().update(uri, values, null, null);
		
		return count;
	}

	/**
	 * Update a task list in the task list database.
	 * 
	 * @param googleTaskList
	 *            - GoogleTaskList
	 * @return <b>1</b> if a row was updated
	 */
	public final int updateTaskListRow(GoogleTaskList googleTaskList) {
		Context context = contextRef.get();
		if (context == null) {
			return 0;
		}
		
    	Uri uri = ContentUris.withAppendedId(TaskListContract.CONTENT_URI, googleTaskList.id);
    	// Mode 1 writes every list column plus update_date, keyed by the object's id; no sync is
    	// started here.
    	ContentValues values = buildTaskListValues(1, googleTaskList);
		int count = context.getContentResolver().update(uri, values, null, null);
		
		return count;
	}

	@Override
	public final GoogleTaskList getTaskList(long taskListId) {
		GoogleTaskList googleTaskList = null;
		Context context = contextRef.get();
		if (context == null) {
			return googleTaskList;
		}

		// Reads one list by row ID; if several rows came back the last would be kept, and null
		// means none was found.
		Uri uri = ContentUris.withAppendedId(TaskListContract.CONTENT_URI, taskListId);
		ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri,
								 TaskListContract.PROJECTION,
                                 null, null, null);
        if (cursor != null) {
        	while (cursor.moveToNext()) {
        		googleTaskList = cursorToTaskList(cursor);
        	}
        	cursor.close();
        }
        
		return googleTaskList;
	}
	
	public final boolean hasNoTaskLists() {
		// Also true when the Context has been collected, because getTaskLists then returns an
		// empty list.
		return (getTaskLists().size() <= 0);
	}
	
	@Override
	public final int countAllIncompleteTasks() {
        // -1 fails the positive-ID check below, so no list filter is added and every list is
        // counted.
        return countIncompleteTasks(-1L);
    }
	
	@Override
	public final int countIncompleteTasks(long taskListId) {
        int count = 0;
        Context context = contextRef.get();
        if (context == null) {
        	return count;
        }

		StringBuilder where = new StringBuilder();
		where.append("delete_flag = 0 ");
		where.append(" AND complete_flag = 0 ");
		// Only a positive taskListId narrows the count; zero or negative counts across all lists.
		if (0L < taskListId) {
			where.append(" AND task_list_id = ");
			where.append(taskListId);
		}
		String projection[] = { "_id" };
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(TaskContract.CONTENT_URI,
								 projection,
								 where.toString(), null, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}

		return count;
    }

	@Override
	public final int countDueTasks() {
		return countDueTasks(-1L);
	}
	
	@Override
	public final int countDueTasks(long taskListId) {
        int count = 0;
        Context context = contextRef.get();
        if (context == null) {
        	return count;
        }

		// Builds 00:00:00 UTC on today's local year, month and day, so a task counts as due when
		// its due_date is at or before that midnight.
		Time nowTime = new Time();
		nowTime.setToNow();
		Time dueTime = new Time(Time.TIMEZONE_UTC);
		dueTime.set(0, 0, 0, nowTime.monthDay, nowTime.month, nowTime.year);
		// normalize(true) and toMillis(true) ignore the daylight-saving flag when the fields are
		// fixed up and converted.
		dueTime.normalize(true);
		StringBuilder where = new StringBuilder();
		where.append("delete_flag = 0 ");
		where.append(" AND complete_flag = 0 ");
		where.append(" AND due_flag = 1 ");
		where.append(" AND due_date <= " +dueTime.toMillis(true));
		if (0L < taskListId) {
			where.append(" AND task_list_id = ");
			where.append(taskListId);
		}
		String projection[] = { "_id" };
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(TaskContract.CONTENT_URI,
								 projection,
								 where.toString(), null, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
    }

	@Override
	public final int deleteTaskListAndTasks(long taskListId) {
		Context context = contextRef.get();
		if (context == null) {
			return 0;
		}
		
		// The list must be readable; otherwise 0 is returned and no sync starts.
		GoogleTaskList taskList = getTaskList(taskListId);
		if (taskList == null) {
			return 0;			
		}
		
		int count = 0;

		ContentResolver cr = context.getContentResolver();
		ArrayList<ContentProviderOperation> batchOp
						= new ArrayList<ContentProviderOperation>();
		// Like removeTaskListLocal, only visible, undeleted tasks are marked; hidden tasks keep
		// their current delete_flag.
		StringBuilder where = new StringBuilder();
		where.append("task_list_id = ? ");
		where.append(" AND delete_flag = ? ");
		where.append(" AND hidden = ? ");
		String[] whereArgs = new String[] {
				String.valueOf(taskListId),
				"0", "0" };
		Uri uri = TaskContract.CONTENT_URI;
		ContentProviderOperation.Builder builder
				= ContentProviderOperation.newUpdate(uri);
		builder.withSelection(where.toString(), whereArgs);
		builder.withValue("delete_flag", 1);
		// update_flag = 1 on the tasks and on the list, so the deletion is picked up by the sync
		// started below.
		builder.withValue("update_flag", 1);
		builder.withValue("update_date", System.currentTimeMillis());
		builder.withValue("delete_date", System.currentTimeMillis());
		batchOp.add(builder.build());
		
		Uri taskListUri = ContentUris.withAppendedId(
									TaskListContract.CONTENT_URI, taskListId);
		ContentProviderOperation.Builder builder2
							= ContentProviderOperation.newUpdate(taskListUri);
		builder2.withValue("delete_flag", 1);
		builder2.withValue("update_flag", 1);
		builder2.withValue("update_date", System.currentTimeMillis());
		builder2.withValue("delete_date", System.currentTimeMillis());
		batchOp.add(builder2.build());
	    
		try {
			ContentProviderResult[] results
					= cr.applyBatch("jp.co.gartalin.refills.provider.GoogleTaskContentProvider", batchOp);
			for (ContentProviderResult result : results) {
				count += result.count.intValue();
			}
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		
		// The count includes the list row, so a list with no visible tasks still gives 1 and
		// starts a sync.
		if (count > 0) {
			startSync(false);
		}
		
		return count;
	}

	/**
	 * タスクリストと配下のタスクを論理削除する. 同期フラグは立てず、同期も開始しない.
	 */
	public final int deleteTaskListQuietly(long taskListId) {
		// Same selection and timestamps as deleteTaskListAndTasks, but update_flag is left as it
		// was on every row and no service is started.
		Context context = contextRef.get();
		if (context == null) {
			return 0;
		}
		
		GoogleTaskList taskList = getTaskList(taskListId);
		if (taskList == null) {
			return 0;			
		}
		
		int count = 0;
		
		ContentResolver cr = context.getContentResolver();
		ArrayList<ContentProviderOperation> batchOp
						= new ArrayList<ContentProviderOperation>();
		StringBuilder where = new StringBuilder();
		where.append("task_list_id = ? ");
		where.append(" AND delete_flag = ? ");
		where.append(" AND hidden = ? ");
		String[] whereArgs = new String[] {
				String.valueOf(taskListId),
				"0", "0" };
		Uri uri = TaskContract.CONTENT_URI;
		ContentProviderOperation.Builder builder
				= ContentProviderOperation.newUpdate(uri);
		builder.withSelection(where.toString(), whereArgs);
		builder.withValue("delete_flag", 1);
		builder.withValue("update_date", System.currentTimeMillis());
		builder.withValue("delete_date", System.currentTimeMillis());
		batchOp.add(builder.build());
		
		Uri taskListUri = ContentUris.withAppendedId(
									TaskListContract.CONTENT_URI, taskListId);
		ContentProviderOperation.Builder builder2
							= ContentProviderOperation.newUpdate(taskListUri);
		builder2.withValue("delete_flag", 1);
		builder2.withValue("update_date", System.currentTimeMillis());
		builder2.withValue("delete_date", System.currentTimeMillis());
		batchOp.add(builder2.build());
		
		try {
			ContentProviderResult[] results
					= cr.applyBatch("jp.co.gartalin.refills.provider.GoogleTaskContentProvider", batchOp);
			for (ContentProviderResult result : results) {
				count += result.count.intValue();
			}
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 指定した ID のタスクリストの Google タスクリスト ID を取得.
	 *
	 * @param taskListId ID
	 * @return Google タスクリスト ID、見つからなければ null
	 */
	public final String getGoogleTaskListId(long taskListId) {
		String googleTaskListId = null;
		Context context = contextRef.get();
		if (context == null) {
			return googleTaskListId;
		}

		// Reads column 1 of this projection; if the row ID is not found, null is returned.
		final String[] projection = { "_id", "google_task_list_id" };
	    Uri uri = ContentUris.withAppendedId(TaskListContract.CONTENT_URI, taskListId);
		Cursor cursor = context.getContentResolver().query(
															uri, projection,
															null, null, null);
		if (cursor != null) {
        	while (cursor.moveToNext()) {
        		googleTaskListId = cursor.getString(1);
        	}
        	cursor.close();
		}

		return googleTaskListId;
	}
}
