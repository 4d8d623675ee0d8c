/*
 * Routes every content call through one UriMatcher: the match picks the table, then select adds
 * the _id, list or due-date conditions that the URI names to the caller's own selection before the
 * database call. Subclasses pass only the due URI, its column, the file name and the CREATE
 * statements.
 */
package jp.co.gartalin.refills.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * What both task providers share: one SQLite database with a tasks and a task_lists table, served
 * at .../tasks, .../task_lists and their row URIs .../{_id}, and a due-task URI
 * .../{task list id}/{due date} that reads the list's tasks (every list's when the id is 0 or
 * below) due at or before the date.
 */
abstract class TaskTablesProvider extends ContentProvider {
    /**
     * Match codes. Both table and select switch on them, so a new URI pattern needs a case in
     * each.
     */
    private static final int TASKS = 1;
    private static final int TASK_ROW = 2;
    private static final int TASK_LISTS = 3;
    private static final int TASK_LIST_ROW = 4;
    private static final int DUE_TASKS = 5;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final String dueColumn;
    private final String databaseName;
    private final String[] createStatements;
    private SQLiteOpenHelper helper = null;

    /**
     * Every pattern takes its authority from dueUri, so all of a provider's URIs must use that one
     * authority.
     */
    TaskTablesProvider(Uri dueUri, String dueColumn, String databaseName, String... createStatements) {
        String authority = dueUri.getAuthority();
        matcher.addURI(authority, "tasks", TASKS);
        matcher.addURI(authority, "tasks/#", TASK_ROW);
        matcher.addURI(authority, "task_lists", TASK_LISTS);
        matcher.addURI(authority, "task_lists/#", TASK_LIST_ROW);
        // "*", not "#": ContentUris.appendId writes the id -1 as "-1", which "#" does not match.
        matcher.addURI(authority, dueUri.getLastPathSegment() + "/*/*", DUE_TASKS);
        this.dueColumn = dueColumn;
        this.databaseName = databaseName;
        this.createStatements = createStatements;
    }

    @Override
    public boolean onCreate() {
        // Version 1 with an empty onUpgrade: the CREATE statements run only when the database file
        // does not exist yet.
        helper = new SQLiteOpenHelper(getContext(), databaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : createStatements) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // SQLiteOpenHelper opens the database lazily, on the first get*Database call, not here.
        return true;
    }

    private String table(Uri uri) {
        switch (matcher.match(uri)) {
        case TASKS:
        case TASK_ROW:
        case DUE_TASKS:
            return "tasks";
        case TASK_LISTS:
        case TASK_LIST_ROW:
            return "task_lists";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The caller's selection and its arguments, narrowed to what a row or due-task URI names. */
    private static final class Selection {
        String where;
        String[] args;

        Selection(String where, String[] args) {
            this.where = where;
            this.args = args;
        }

        void narrow(String clause, String value) {
            where = DatabaseUtils.concatenateWhere(where, clause);
            args = DatabaseUtils.appendSelectionArgs(args, new String[] { value });
        }
    }

    private Selection select(Uri uri, String where, String[] args) {
        Selection selection = new Selection(where, args);
        switch (matcher.match(uri)) {
        case TASK_ROW:
        case TASK_LIST_ROW:
            selection.narrow("_id = ?", uri.getLastPathSegment());
            break;
        case DUE_TASKS:
            List<String> segments = uri.getPathSegments();
            // The segments are the due path, the list id and the due date. Any text passes the "*"
            // pattern, so a non-numeric id throws NumberFormatException here. For
            // .../due_tasks/-1/250 no list condition is added, and the selection becomes the due
            // column <= '250'.
            if (0 < Long.parseLong(segments.get(1))) {
                selection.narrow("task_list_id = ?", segments.get(1));
            }
            // The date goes in as a text argument; because the column has INTEGER affinity, SQLite
            // compares it as a number.
            selection.narrow(dueColumn + " <= ?", segments.get(2));
            break;
        default:
            break;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] args, String sortOrder) {
        String table = table(uri);
        Selection selection = select(uri, where, args);
        return helper.getReadableDatabase().query(
                table, projection, selection.where, selection.args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        // Only the collection URIs take inserts; a row or due URI is rejected.
        if (match != TASKS && match != TASK_LISTS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long rowId = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which is reported as a null URI; otherwise
        // the new _id is appended, giving .../tasks/7 for row 7.
        return (rowId < 0) ? null : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        String table = table(uri);
        Selection selection = select(uri, where, args);
        return helper.getWritableDatabase().update(table, values, selection.where, selection.args);
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        String table = table(uri);
        Selection selection = select(uri, where, args);
        return helper.getWritableDatabase().delete(table, selection.where, selection.args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
