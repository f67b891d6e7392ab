/*
 * Stores TimeCard rows in SQLite through Room and reads them back. The constructor builds three
 * reusable statements on the shared RoomDatabase: an insert-or-replace, an update keyed on
 * task_id, and a delete of every row. Each write method runs its statement inside a transaction,
 * which commits only if setTransactionSuccessful is reached before endTransaction. The read
 * methods bind their arguments into a pooled RoomSQLiteQuery and walk the cursor, mapping columns
 * by name into the TimeCard constructor, then close the cursor and return the query to its pool in
 * a finally block. The 19-column order must match across the SQL texts, the bind indices and the
 * constructor arguments.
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

import com.torvevex.devcomm.data.database.entity.TimeCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies to the whole class, so unchecked-cast warnings are hidden in every member rather than at
 * one site.
 */
@SuppressWarnings("unchecked")
public final class TimeCardDao_Impl implements TimeCardDao {
  /**
   * Every statement and query below runs against this one database, and its transaction calls
   * decide whether each write commits.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for both insert and insertAll, so the SQL text is prepared once rather
   * than on each call.
   */
  private final EntityInsertionAdapter<TimeCard> __insertionAdapterOfTimeCard;

  /**
   * Shared by update and updateAll; it binds 20 values per card, one more than the insert, for the
   * WHERE key.
   */
  private final EntityDeletionOrUpdateAdapter<TimeCard> __updateAdapterOfTimeCard;

  /**
   * A shared statement that is borrowed with acquire and must be handed back with release after
   * each clearAll.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public TimeCardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTimeCard = new EntityInsertionAdapter<TimeCard>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a card whose key is already stored does not fail. SQLite deletes
        // the conflicting row and inserts the new one, so every column is overwritten, including
        // columns bound as NULL.
        return "INSERT OR REPLACE INTO `TimeCard` (`task_id`,`emp_id`,`employee_id`,`task_user_id`,`project_id`,`client_id`,`emp_name`,`task_no`,`task_issue`,`task_description`,`task_hours`,`tracker_task_id`,`billable_hours`,`task_date`,`bill_comment`,`client_name`,`project_name`,`task_title`,`task_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimeCard value) {
        // Indices start at 1 and follow the column list in createQuery, so index 1 is task_id and
        // index 19 is task_status; adding or reordering a column means shifting every later index.
        stmt.bindLong(1, value.getTaskId());
        stmt.bindLong(2, value.getEmpId());
        stmt.bindLong(3, value.getEmployeeId());
        stmt.bindLong(4, value.getTskUserId());
        stmt.bindLong(5, value.getProjectId());
        stmt.bindLong(6, value.getClientId());
        // Each nullable text field is bound as SQL NULL when absent rather than being passed to
        // bindString; the same pattern repeats for every String column below.
        if (value.getEmpName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmpName());
        }
        if (value.getTaskNo() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTaskNo());
        }
        if (value.getTaskIssue() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTaskIssue());
        }
        if (value.getTaskDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTaskDescription());
        }
        if (value.getTaskHours() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTaskHours());
        }
        // The tracker id sits between the text columns at index 12, matching its place in the
        // column list, so it is bound as a long in the middle of the string bindings.
        stmt.bindLong(12, value.getTrackertaskId());
        if (value.getBillableHours() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBillableHours());
        }
        if (value.getTaskDate() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTaskDate());
        }
        if (value.getBillcomment() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getBillcomment());
        }
        if (value.getClientname() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getClientname());
        }
        if (value.getProjectName() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getProjectName());
        }
        if (value.getTaskTitle() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getTaskTitle());
        }
        if (value.getTaskStatus() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getTaskStatus());
        }
      }
    };
    this.__updateAdapterOfTimeCard = new EntityDeletionOrUpdateAdapter<TimeCard>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation roll back this statement and fail the call,
        // instead of replacing or skipping rows as the insert does.
        return "UPDATE OR ABORT `TimeCard` SET `task_id` = ?,`emp_id` = ?,`employee_id` = ?,`task_user_id` = ?,`project_id` = ?,`client_id` = ?,`emp_name` = ?,`task_no` = ?,`task_issue` = ?,`task_description` = ?,`task_hours` = ?,`tracker_task_id` = ?,`billable_hours` = ?,`task_date` = ?,`bill_comment` = ?,`client_name` = ?,`project_name` = ?,`task_title` = ?,`task_status` = ? WHERE `task_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimeCard value) {
        // Indices 1 to 19 repeat the insert bindings column for column; only index 20 is extra.
        stmt.bindLong(1, value.getTaskId());
        stmt.bindLong(2, value.getEmpId());
        stmt.bindLong(3, value.getEmployeeId());
        stmt.bindLong(4, value.getTskUserId());
        stmt.bindLong(5, value.getProjectId());
        stmt.bindLong(6, value.getClientId());
        if (value.getEmpName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmpName());
        }
        if (value.getTaskNo() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTaskNo());
        }
        if (value.getTaskIssue() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTaskIssue());
        }
        if (value.getTaskDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTaskDescription());
        }
        if (value.getTaskHours() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTaskHours());
        }
        stmt.bindLong(12, value.getTrackertaskId());
        if (value.getBillableHours() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBillableHours());
        }
        if (value.getTaskDate() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTaskDate());
        }
        if (value.getBillcomment() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getBillcomment());
        }
        if (value.getClientname() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getClientname());
        }
        if (value.getProjectName() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getProjectName());
        }
        if (value.getTaskTitle() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getTaskTitle());
        }
        if (value.getTaskStatus() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getTaskStatus());
        }
        // Index 20 fills the WHERE clause with the card's own task id. A card with task id 7
        // therefore rewrites the row whose task_id is 7, and if no such row exists nothing changes
        // and the count is 0.
        stmt.bindLong(20, value.getTaskId());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause this removes every row in the table, but the table itself remains.
        final String _query = "delete from TimeCard";
        return _query;
      }
    };
  }

  @Override
  public long insert(TimeCard timeCard) {
    // Room's guard against running a blocking transaction while a suspending transaction holds the
    // database; it throws instead of blocking.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid of the written row. Under OR REPLACE that is the rowid of the
      // newly inserted replacement, not of the row it displaced.
      long _result = __insertionAdapterOfTimeCard.insertAndReturnId(timeCard);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs even if the insert throws; without the success flag set, endTransaction rolls the
      // write back.
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<? extends TimeCard> timeCards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter loops over the list with its one prepared statement. Because the whole loop is
      // inside this transaction, a failure on any card rolls back the cards already written, and
      // an empty list commits nothing.
      __insertionAdapterOfTimeCard.insert(timeCards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(TimeCard timeCard) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows the UPDATE changed, which is 0 when no stored row has
      // the card's task id.
      int _total = __updateAdapterOfTimeCard.handle(timeCard);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<? extends TimeCard> timeCards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each card is updated in turn within the single transaction; the per-card row counts from
      // handleMultiple are not returned to the caller.
      __updateAdapterOfTimeCard.handleMultiple(timeCards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins so that the finally block can always
    // release it, whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded; an empty table simply deletes nothing and still
      // commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is returned to the shared holder only after endTransaction, so the next
      // clearAll can reuse it.
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public List<TimeCard> getTimeCards() {
    final String _sql = "select * from TimeCard";
    // The 0 is the number of bind arguments this query takes; the acquired query comes from a pool
    // and is given back by release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The two trailing arguments are false and null, so the query runs without a cancellation
    // signal and without copying the cursor into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the table lacks a column, which makes schema drift fail loudly instead of reading the
      // wrong field.
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfEmpId = CursorUtil.getColumnIndexOrThrow(_cursor, "emp_id");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfTskUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_user_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
      final int _cursorIndexOfEmpName = CursorUtil.getColumnIndexOrThrow(_cursor, "emp_name");
      final int _cursorIndexOfTaskNo = CursorUtil.getColumnIndexOrThrow(_cursor, "task_no");
      final int _cursorIndexOfTaskIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "task_issue");
      final int _cursorIndexOfTaskDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "task_description");
      final int _cursorIndexOfTaskHours = CursorUtil.getColumnIndexOrThrow(_cursor, "task_hours");
      final int _cursorIndexOfTrackertaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "tracker_task_id");
      final int _cursorIndexOfBillableHours = CursorUtil.getColumnIndexOrThrow(_cursor, "billable_hours");
      final int _cursorIndexOfTaskDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_date");
      final int _cursorIndexOfBillcomment = CursorUtil.getColumnIndexOrThrow(_cursor, "bill_comment");
      final int _cursorIndexOfClientname = CursorUtil.getColumnIndexOrThrow(_cursor, "client_name");
      final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
      final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "task_title");
      final int _cursorIndexOfTaskStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "task_status");
      // The list is presized to the row count, and an empty table returns an empty list, never
      // null.
      final List<TimeCard> _result = new ArrayList<TimeCard>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TimeCard _item;
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        final long _tmpEmpId;
        _tmpEmpId = _cursor.getLong(_cursorIndexOfEmpId);
        final long _tmpEmployeeId;
        _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
        final long _tmpTskUserId;
        _tmpTskUserId = _cursor.getLong(_cursorIndexOfTskUserId);
        final long _tmpProjectId;
        _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
        final long _tmpClientId;
        _tmpClientId = _cursor.getLong(_cursorIndexOfClientId);
        final String _tmpEmpName;
        _tmpEmpName = _cursor.getString(_cursorIndexOfEmpName);
        final String _tmpTaskNo;
        _tmpTaskNo = _cursor.getString(_cursorIndexOfTaskNo);
        final String _tmpTaskIssue;
        _tmpTaskIssue = _cursor.getString(_cursorIndexOfTaskIssue);
        final String _tmpTaskDescription;
        _tmpTaskDescription = _cursor.getString(_cursorIndexOfTaskDescription);
        final String _tmpTaskHours;
        _tmpTaskHours = _cursor.getString(_cursorIndexOfTaskHours);
        final long _tmpTrackertaskId;
        _tmpTrackertaskId = _cursor.getLong(_cursorIndexOfTrackertaskId);
        final String _tmpBillableHours;
        _tmpBillableHours = _cursor.getString(_cursorIndexOfBillableHours);
        final String _tmpTaskDate;
        _tmpTaskDate = _cursor.getString(_cursorIndexOfTaskDate);
        final String _tmpBillcomment;
        _tmpBillcomment = _cursor.getString(_cursorIndexOfBillcomment);
        final String _tmpClientname;
        _tmpClientname = _cursor.getString(_cursorIndexOfClientname);
        final String _tmpProjectName;
        _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
        final String _tmpTaskTitle;
        _tmpTaskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
        final String _tmpTaskStatus;
        _tmpTaskStatus = _cursor.getString(_cursorIndexOfTaskStatus);
        // The argument order must match the TimeCard constructor; swapping two String arguments
        // here would compile but silently put data in the wrong fields.
        _item = new TimeCard(_tmpTaskId,_tmpEmpId,_tmpEmployeeId,_tmpTskUserId,_tmpProjectId,_tmpClientId,_tmpEmpName,_tmpTaskNo,_tmpTaskIssue,_tmpTaskDescription,_tmpTaskHours,_tmpTrackertaskId,_tmpBillableHours,_tmpTaskDate,_tmpBillcomment,_tmpClientname,_tmpProjectName,_tmpTaskTitle,_tmpTaskStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public float getTotalHours(String date) {
    // strftime reduces the bound argument to year-month-day form before comparing, so an input
    // carrying a time of day still matches cards stored with only the date. SUM reads task_hours,
    // which is bound as text, by converting numeric-looking strings: rows holding "2.5" and "1.5"
    // give 4.0.
    final String _sql = "SELECT sum(task_hours) from TimeCard WHERE task_date = strftime('%Y-%m-%d', ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null date is bound as SQL NULL; strftime of NULL is NULL, which equals no task_date, so no
    // rows are summed.
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final float _result;
      // An aggregate query without GROUP BY yields exactly one row, so the branch that returns 0.0
      // covers only a cursor that unexpectedly has no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getFloat(0);
      } else {
        _result = 0.0f;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TimeCard getTimeCardById(long timeCardId) {
    // The argument is matched against the emp_id column.
    final String _sql = "select * from TimeCard where emp_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is a primitive long, so there is no null case to bind, unlike the date in
    // getTotalHours.
    _statement.bindLong(_argIndex, timeCardId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfEmpId = CursorUtil.getColumnIndexOrThrow(_cursor, "emp_id");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
      final int _cursorIndexOfTskUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_user_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
      final int _cursorIndexOfEmpName = CursorUtil.getColumnIndexOrThrow(_cursor, "emp_name");
      final int _cursorIndexOfTaskNo = CursorUtil.getColumnIndexOrThrow(_cursor, "task_no");
      final int _cursorIndexOfTaskIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "task_issue");
      final int _cursorIndexOfTaskDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "task_description");
      final int _cursorIndexOfTaskHours = CursorUtil.getColumnIndexOrThrow(_cursor, "task_hours");
      final int _cursorIndexOfTrackertaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "tracker_task_id");
      final int _cursorIndexOfBillableHours = CursorUtil.getColumnIndexOrThrow(_cursor, "billable_hours");
      final int _cursorIndexOfTaskDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_date");
      final int _cursorIndexOfBillcomment = CursorUtil.getColumnIndexOrThrow(_cursor, "bill_comment");
      final int _cursorIndexOfClientname = CursorUtil.getColumnIndexOrThrow(_cursor, "client_name");
      final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "project_name");
      final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "task_title");
      final int _cursorIndexOfTaskStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "task_status");
      final TimeCard _result;
      // Only the first row the cursor reports is mapped; any further matching rows are ignored,
      // and their order is whatever SQLite returns since the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        final long _tmpEmpId;
        _tmpEmpId = _cursor.getLong(_cursorIndexOfEmpId);
        final long _tmpEmployeeId;
        _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
        final long _tmpTskUserId;
        _tmpTskUserId = _cursor.getLong(_cursorIndexOfTskUserId);
        final long _tmpProjectId;
        _tmpProjectId = _cursor.getLong(_cursorIndexOfProjectId);
        final long _tmpClientId;
        _tmpClientId = _cursor.getLong(_cursorIndexOfClientId);
        final String _tmpEmpName;
        _tmpEmpName = _cursor.getString(_cursorIndexOfEmpName);
        final String _tmpTaskNo;
        _tmpTaskNo = _cursor.getString(_cursorIndexOfTaskNo);
        final String _tmpTaskIssue;
        _tmpTaskIssue = _cursor.getString(_cursorIndexOfTaskIssue);
        final String _tmpTaskDescription;
        _tmpTaskDescription = _cursor.getString(_cursorIndexOfTaskDescription);
        final String _tmpTaskHours;
        _tmpTaskHours = _cursor.getString(_cursorIndexOfTaskHours);
        final long _tmpTrackertaskId;
        _tmpTrackertaskId = _cursor.getLong(_cursorIndexOfTrackertaskId);
        final String _tmpBillableHours;
        _tmpBillableHours = _cursor.getString(_cursorIndexOfBillableHours);
        final String _tmpTaskDate;
        _tmpTaskDate = _cursor.getString(_cursorIndexOfTaskDate);
        final String _tmpBillcomment;
        _tmpBillcomment = _cursor.getString(_cursorIndexOfBillcomment);
        final String _tmpClientname;
        _tmpClientname = _cursor.getString(_cursorIndexOfClientname);
        final String _tmpProjectName;
        _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
        final String _tmpTaskTitle;
        _tmpTaskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
        final String _tmpTaskStatus;
        _tmpTaskStatus = _cursor.getString(_cursorIndexOfTaskStatus);
        _result = new TimeCard(_tmpTaskId,_tmpEmpId,_tmpEmployeeId,_tmpTskUserId,_tmpProjectId,_tmpClientId,_tmpEmpName,_tmpTaskNo,_tmpTaskIssue,_tmpTaskDescription,_tmpTaskHours,_tmpTrackertaskId,_tmpBillableHours,_tmpTaskDate,_tmpBillcomment,_tmpClientname,_tmpProjectName,_tmpTaskTitle,_tmpTaskStatus);
      } else {
        // No matching row yields null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      // Both resources are released on every path, including when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
