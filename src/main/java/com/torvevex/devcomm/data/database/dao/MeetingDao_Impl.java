/*
 * Stores and reads meeting rows in the `meeting` table of a Room database. Each write (insert,
 * bulk insert, update, bulk update, delete by id, delete all) runs inside its own transaction on
 * the shared `__db`. Inserts and updates reuse one adapter each, and both bind the twelve entity
 * fields in the same column order. Every read builds a query, looks up the twelve column indices
 * once, and then copies each cursor row into a new `Meeting`. Cursors and pooled query objects are
 * released in `finally` blocks, so a failed read does not leave them held.
 */
package com.torvevex.devcomm.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torvevex.devcomm.data.database.entity.Meeting;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements `MeetingDao` against one `RoomDatabase`. The statement helpers and adapters are built
 * once in the constructor and reused by every call on this instance.
 */
@SuppressWarnings("unchecked")
public final class MeetingDao_Impl implements MeetingDao {
  /**
   * The database every statement runs on and whose transactions wrap each write.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement that `insert` and `insertAll` share.
   */
  private final EntityInsertionAdapter<Meeting> __insertionAdapterOfMeeting;

  /**
   * Holds the UPDATE statement that `update` and `updateAll` share; rows are matched by id.
   */
  private final EntityDeletionOrUpdateAdapter<Meeting> __updateAdapterOfMeeting;

  /**
   * A reusable compiled statement for `clearAll`; it must be acquired before use and released
   * afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  /**
   * A reusable compiled statement for `delete`; the id is bound anew on each acquire.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Only builds the statement holders; no SQL runs until a DAO method is called.
   */
  public MeetingDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeeting = new EntityInsertionAdapter<Meeting>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an insert whose id matches an existing row deletes that row and writes
        // the new one, instead of failing on the conflict.
        return "INSERT OR REPLACE INTO `meeting` (`id`,`created_by`,`agenda`,`purpose`,`location`,`start_time`,`duration`,`timezone`,`project_id`,`project_name`,`task_id`,`task_title`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Meeting value) {
        // The id is bound exactly as the entity holds it, so the row is stored under that id
        // rather than one picked by the database.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCreatedBy());
        // Each nullable text field binds SQL NULL when it is null, because `bindString` cannot
        // take a null value; the same pattern repeats for every text column below.
        if (value.getAgenda() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAgenda());
        }
        if (value.getPurpose() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPurpose());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLocation());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStartTime());
        }
        // Duration is written as a double; reads fetch it back with `getFloat`, so it always
        // round-trips at float precision.
        stmt.bindDouble(7, value.getDuration());
        if (value.getTimezone() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTimezone());
        }
        stmt.bindLong(9, value.getProjectId());
        if (value.getProjectName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProjectName());
        }
        stmt.bindLong(11, value.getTaskId());
        if (value.getTaskTitle() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTaskTitle());
        }
      }
    };
    this.__updateAdapterOfMeeting = new EntityDeletionOrUpdateAdapter<Meeting>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure abort this statement and throw, which ends the
        // surrounding transaction without committing.
        return "UPDATE OR ABORT `meeting` SET `id` = ?,`created_by` = ?,`agenda` = ?,`purpose` = ?,`location` = ?,`start_time` = ?,`duration` = ?,`timezone` = ?,`project_id` = ?,`project_name` = ?,`task_id` = ?,`task_title` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Meeting value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCreatedBy());
        if (value.getAgenda() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAgenda());
        }
        if (value.getPurpose() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPurpose());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLocation());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStartTime());
        }
        stmt.bindDouble(7, value.getDuration());
        if (value.getTimezone() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTimezone());
        }
        stmt.bindLong(9, value.getProjectId());
        if (value.getProjectName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProjectName());
        }
        stmt.bindLong(11, value.getTaskId());
        if (value.getTaskTitle() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTaskTitle());
        }
        // The thirteenth argument fills the WHERE clause, so the row is found by the entity's
        // current id; the SET list writes that same id back.
        stmt.bindLong(13, value.getId());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every meeting row with no filter.
        final String _query = "delete from meeting";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The only placeholder is the id, bound in `delete` before each run.
        final String _query = "delete from meeting where id=?";
        return _query;
      }
    };
  }

  /**
   * Returns the row id that SQLite reports for the inserted (or replacing) row.
   */
  @Override
  public long insert(final Meeting value) {
    // Room's guard that fails this blocking call if it is made while a suspending transaction is
    // active.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // `setTransactionSuccessful` runs only if this line succeeds; if it throws, `endTransaction`
      // in the finally block rolls the insert back.
      final long _result = __insertionAdapterOfMeeting.insertAndReturnId(value);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All rows go in under one transaction, so a failure part way through rolls back the rows
   * already written; an empty list commits nothing.
   */
  @Override
  public void insertAll(final List<? extends Meeting> value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMeeting.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows changed: 1 when a row with that id exists, 0 when none does.
   */
  @Override
  public int update(final Meeting value) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // `handle` runs the UPDATE once and returns SQLite's count of changed rows, which is added
      // to a total that starts at zero.
      _total += __updateAdapterOfMeeting.handle(value);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each entity in turn under one transaction, and the row counts are discarded. Entities
   * whose id matches no row change nothing and raise no error.
   */
  @Override
  public void updateAll(final List<? extends Meeting> value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMeeting.handleMultiple(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and is released after it
    // ends, so the next caller can reuse the compiled SQL.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after `endTransaction`, so a throwing delete still hands the statement back.
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  /**
   * Returns the number of rows removed: 0 if no meeting has that id, otherwise 1 when ids are
   * unique.
   */
  @Override
  public int delete(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // The id is bound on every call, which replaces any value left from the previous use of the
    // shared statement.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<Meeting> getMeetings() {
    // Orders by `datetime(start_time)`, so the sort follows parsed time rather than text; a
    // start_time that SQLite cannot parse yields NULL and sorts last in this descending order.
    final String _sql = "select * from meeting ORDER BY datetime(start_time) DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly, without copying the cursor into memory first and without a
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up once before the loop; a missing column throws here rather than per
      // row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
      final int _cursorIndexOfAgenda = CursorUtil.getColumnIndexOrThrow(_cursor, "agenda");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "task_title");
      // The list is presized to the row count, so adding rows in the loop does not have to grow
      // it; zero rows give an empty list, not null.
      final List<Meeting> _result = new ArrayList<Meeting>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Meeting _item;
        _item = new Meeting();
        // A NULL in a numeric column reads back as 0 through `getLong`, while text columns read
        // NULL back as null.
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setCreatedBy(_cursor.getLong(_cursorIndexOfCreatedBy));
        _item.setAgenda(_cursor.getString(_cursorIndexOfAgenda));
        _item.setPurpose(_cursor.getString(_cursorIndexOfPurpose));
        _item.setLocation(_cursor.getString(_cursorIndexOfLocation));
        _item.setStartTime(_cursor.getString(_cursorIndexOfStartTime));
        _item.setDuration(_cursor.getFloat(_cursorIndexOfDuration));
        _item.setTimezone(_cursor.getString(_cursorIndexOfTimezone));
        _item.setProjectId(_cursor.getLong(_cursorIndexOfProjectId));
        _item.setProjectName(_cursor.getString(_cursorIndexOfProjectName));
        _item.setTaskId(_cursor.getLong(_cursorIndexOfTaskId));
        _item.setTaskTitle(_cursor.getString(_cursorIndexOfTaskTitle));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Meeting> getMeetingsByDate(final String dateString) {
    // Both sides are cut to year-month-day, so any time of day on the matching date is included;
    // rows come back earliest first.
    final String _sql = "SELECT * from meeting WHERE strftime('%Y-%m-%d', start_time) = strftime('%Y-%m-%d', ?)  ORDER BY datetime(start_time) ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null date binds NULL; `strftime` then yields NULL, and the equality is never true, so the
    // result is an empty list.
    if (dateString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dateString);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
      final int _cursorIndexOfAgenda = CursorUtil.getColumnIndexOrThrow(_cursor, "agenda");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "task_title");
      // Filled in the same row order the query returns, so callers get the ascending time sort
      // unchanged.
      final List<Meeting> _result = new ArrayList<Meeting>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Meeting _item;
        _item = new Meeting();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setCreatedBy(_cursor.getLong(_cursorIndexOfCreatedBy));
        _item.setAgenda(_cursor.getString(_cursorIndexOfAgenda));
        _item.setPurpose(_cursor.getString(_cursorIndexOfPurpose));
        _item.setLocation(_cursor.getString(_cursorIndexOfLocation));
        _item.setStartTime(_cursor.getString(_cursorIndexOfStartTime));
        _item.setDuration(_cursor.getFloat(_cursorIndexOfDuration));
        _item.setTimezone(_cursor.getString(_cursorIndexOfTimezone));
        _item.setProjectId(_cursor.getLong(_cursorIndexOfProjectId));
        _item.setProjectName(_cursor.getString(_cursorIndexOfProjectName));
        _item.setTaskId(_cursor.getLong(_cursorIndexOfTaskId));
        _item.setTaskTitle(_cursor.getString(_cursorIndexOfTaskTitle));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Meeting> filterMeetingsByDate(final String firstDate, final String lastDate) {
    // Bounds are compared as plain text with inclusive ends, while the sort parses the time. A
    // start_time that begins with `lastDate` and then adds a time part compares greater than
    // `lastDate`, so it falls outside the range.
    final String _sql = "SELECT * from meeting WHERE start_time>=? AND start_time <=? ORDER BY datetime(start_time) ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null bound binds NULL, and any comparison with NULL is never true, so either bound being
    // null returns an empty list.
    if (firstDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, firstDate);
    }
    // The second placeholder takes the upper bound.
    _argIndex = 2;
    if (lastDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lastDate);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
      final int _cursorIndexOfAgenda = CursorUtil.getColumnIndexOrThrow(_cursor, "agenda");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "task_title");
      // Each matching row becomes one new `Meeting`; the list is empty when no start_time lies in
      // the range.
      final List<Meeting> _result = new ArrayList<Meeting>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Meeting _item;
        _item = new Meeting();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setCreatedBy(_cursor.getLong(_cursorIndexOfCreatedBy));
        _item.setAgenda(_cursor.getString(_cursorIndexOfAgenda));
        _item.setPurpose(_cursor.getString(_cursorIndexOfPurpose));
        _item.setLocation(_cursor.getString(_cursorIndexOfLocation));
        _item.setStartTime(_cursor.getString(_cursorIndexOfStartTime));
        _item.setDuration(_cursor.getFloat(_cursorIndexOfDuration));
        _item.setTimezone(_cursor.getString(_cursorIndexOfTimezone));
        _item.setProjectId(_cursor.getLong(_cursorIndexOfProjectId));
        _item.setProjectName(_cursor.getString(_cursorIndexOfProjectName));
        _item.setTaskId(_cursor.getLong(_cursorIndexOfTaskId));
        _item.setTaskTitle(_cursor.getString(_cursorIndexOfTaskTitle));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Meeting getMeetingById(final long id) {
    // Matches on id only, so at most one row is expected.
    final String _sql = "select * from meeting where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
      final int _cursorIndexOfAgenda = CursorUtil.getColumnIndexOrThrow(_cursor, "agenda");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "purpose");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "task_title");
      final Meeting _result;
      // Only the first row is read; when no row has that id the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new Meeting();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setCreatedBy(_cursor.getLong(_cursorIndexOfCreatedBy));
        _result.setAgenda(_cursor.getString(_cursorIndexOfAgenda));
        _result.setPurpose(_cursor.getString(_cursorIndexOfPurpose));
        _result.setLocation(_cursor.getString(_cursorIndexOfLocation));
        _result.setStartTime(_cursor.getString(_cursorIndexOfStartTime));
        _result.setDuration(_cursor.getFloat(_cursorIndexOfDuration));
        _result.setTimezone(_cursor.getString(_cursorIndexOfTimezone));
        _result.setProjectId(_cursor.getLong(_cursorIndexOfProjectId));
        _result.setProjectName(_cursor.getString(_cursorIndexOfProjectName));
        _result.setTaskId(_cursor.getLong(_cursorIndexOfTaskId));
        _result.setTaskTitle(_cursor.getString(_cursorIndexOfTaskTitle));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on both the found and the not-found
      // path.
      _cursor.close();
      _statement.release();
    }
  }
}
